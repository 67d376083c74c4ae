package com.jaltatia.common.logging.helper;

/***
 * Identification of a resource.  
 * 
 * A <code>ResourceKey</code> is the key
 * necessary to locate non-code resources across a set of resource bundles.   
 * <p>  
 * When an <code>EventMsg</code> encounters a <code>ResourceKey</code> within the list of arguments, 
 * 	the <code>EventMsg</code> will attempt to match the <code>ResourceKey</code> value 
 * with an entry in the externalized EventCodes.properties file for objects within the nameSpace.
 * <p>
 * If no entry is found in EventCodes.properties, <code>EventMsg</code> 
 * 	uses the key value itself.   
 */
public class ResourceKey {
	
    private String m_key;

    /**
     * Returns a new <code>ResourceKey</code> that will uniquely identify the resource in its
     * <code>ResourceBundle</code>.
     *
     * @param 	key  a <code>String</code> object that uniquely identifies the resource
     * @pre 	<code>key != null</code>
     */
    public ResourceKey(String key){
        m_key = key;
    }
    /**
     * Returns whether the specified object is the same as this <code>ResourceKey</code>.
     *
     * @param 	o  object to compare with this <code>ResourceKey</code>
     * @return  <code>true</code> if <code>o</code> is a <code>ResourceKey</code> object that
     *          represents the same object as this object, otherwise <code>false</code>
     */
    public boolean equals(Object o){
        if (!(o instanceof ResourceKey)) {
            return false;
        }
        // Keys compare by string content only; a null key in the compared object makes this throw,
        // hence the non-null precondition.
        return ((ResourceKey) o).m_key.equals(m_key);
    }


    /**
     * Returns a hash code representing this <code>ResourceKey.</code>
     *
     * @return  a hash code representing this object <code>ResourceKey</code>
     */
    public int hashCode(){
        // Matches equals, so keys with equal strings give equal hash codes; a null key throws
        // here.
        return m_key.hashCode();
    }


    /**
     * Gets the value of enclosing resource key.
     * @return String with resource key value; <code>null</code> if key is not defined.
     */
    public String getValue(){
    	return this.m_key;
    }

    /**
     * @return String representation of ResourceKey instance.
     */
    public String toString(){
        // Wraps the key for display; use getValue for the bare key when looking up a resource.
        return "ResourceKey(" + m_key + ")";
    }

}
