package com.jaltatia.zephyr.services.psconnector;

import com.jaltatia.collaboration.psclient.message.BroadcastImMessage;
import com.jaltatia.presence.dataobject.space.BroadcastMessageEntry;
import com.jaltatia.zephyr.services.psconnector.message.PsConnectorRequest;
import com.google.common.collect.Sets;
import com.google.gson.Gson;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds data grid entries for broadcast IM requests from their JSON content.
 */
final class RequestToBroadcastMessageEntryConverter {

	private static String AT_SYMBOL = "@";

	/**
	 * Converts psConnector request into an entry for the data grid which is represented
	 * in BroadcastMessageEntry object. This conversion asserts that the recipients
	 * match the format required by their recipient type.
	 */
	public static BroadcastMessageEntry convert(PsConnectorRequest request) {
		
		BroadcastImMessage message =
				new Gson().fromJson(request.getContent(), BroadcastImMessage.class);
		
		BroadcastMessageEntry bme = new BroadcastMessageEntry();
		bme.setBody(message.getBody());
		
		// An empty set is only rejected for the domain and handle types. Any other recipients
		// type, including null, skips the format checks.
		Set<String> recipients = parseRecipients(message.getRecipients());
		
		if (message.getRecipientsType()==BroadcastImMessage.RecipientsType.PRESENCE_DOMAINS) {
			assertAllDomainsDoNotHaveAtSymbols(recipients);
		}
		else if (message.getRecipientsType()==BroadcastImMessage.RecipientsType.PRESENCE_HANDLES) {
			// If the recipient type is handles, then we need to make sure that each of those handles has
			// one @ symbol, no less, no more
			assertAllHandlesHaveAtSymbols(recipients);
		}
		
		// This parses the same string again, so it yields the set that was validated above.
		bme.setRecipients(parseRecipients(message.getRecipients()));
		bme.xsetHeader(message.getHeader());
		bme.xsetSenderUri(message.getFrom());
		
		return bme;
	}

	/**
	 * Assert that every single handle in the recipients list has an @ symbol
	 * and that the @ symbol is found once and only once in the individual handles.
	 */
	private static void assertAllHandlesHaveAtSymbols(Set<String> recipients) {
		
		assertRecipientsNotEmpty(recipients);
		// For example, "a@x" passes, while "a" and "a@x@y" fail.
		if (!recipients.stream().allMatch(new OneAtSymbolPredicate()))
			throw new IllegalArgumentException("Some handles are missing @ symbols or have more than one");
	}

	/**
	 * Assert that there is not a single @ symbol present in the recipients list
	 */
	private static void assertAllDomainsDoNotHaveAtSymbols(Set<String> recipients) {
		assertRecipientsNotEmpty(recipients);
		if (recipients.stream().anyMatch(s -> s.contains(AT_SYMBOL)))
			throw new IllegalArgumentException("Domains with @ symbols are not supported");
	}
	
	/**
	 * Predicate implementation class for checking that an @ symbol is present once in the string.
	 */
	private static class OneAtSymbolPredicate implements Predicate<String> {
		
		@Override
		public boolean test(String t) {
			return StringUtils.countMatches(t, AT_SYMBOL)==1;
		}
	}
	
	/**
	 * Asserts that the recipients set is not empty
	 */
	private static void assertRecipientsNotEmpty(Set<String> recipients) {
		if (recipients.isEmpty()) {
			throw new IllegalArgumentException("Can't have an empty recipients list for this recipient type");
		}
	}
	
    /**
     * A null or blank value gives an empty set. Otherwise the value is split on ',', blank parts
     * are dropped and the rest trimmed. Duplicates collapse after trimming, so " a@x, a@x ,,"
     * gives {a@x}.
     */
    private static Set<String> parseRecipients(String recipients) {
        
        if (StringUtils.isBlank(recipients)) {
      
        	return new HashSet<String>();
        	
        }

        Set<String> recipientSet = Sets.newHashSet(StringUtils.split(recipients, ","));
        
        return recipientSet.stream()
                           .filter(line -> !StringUtils.isBlank(line))
                           .collect(Collectors.toSet())
                           .stream()
                           .map( line -> line.trim())
                           .collect(Collectors.toSet());
    }
	
}
