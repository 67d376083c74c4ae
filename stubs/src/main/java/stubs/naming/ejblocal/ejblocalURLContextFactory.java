// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package stubs.naming.ejblocal;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.spi.ObjectFactory;

/**
 * Stand-in for the platform's EJB container: the JNDI URL scheme "ejblocal:", naming the local beans that
 * the platform host stand-in bound by their interface name (found through java.naming.factory.url.pkgs=stubs.naming).
 */
public class ejblocalURLContextFactory implements ObjectFactory {
    private static final String SCHEME = "ejblocal:";
    private static final Map<String, Object> BEANS = new ConcurrentHashMap<>();

    public static void bind(String interfaceName, Object bean) {
        BEANS.put(interfaceName, bean);
    }

    @Override
    public Object getObjectInstance(Object object, Name name, Context nameContext, Hashtable<?, ?> environment)
            throws NamingException {
        return new InitialContext(true) {
            @Override
            public Object lookup(String jndiName) throws NamingException {
                Object bean = BEANS.get(jndiName.substring(SCHEME.length()));
                if (bean == null) {
                    throw new NameNotFoundException(jndiName);
                }
                return bean;
            }
        };
    }
}
