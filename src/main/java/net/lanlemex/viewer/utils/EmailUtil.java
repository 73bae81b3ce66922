/*
 * Turns a mailto link into an ACTION_SEND email intent. The method strips the scheme and finds
 * where each cc, bcc, subject and body marker starts, in either its "&" or "?" form. It then cuts
 * out the text between markers and takes the recipient as everything before the first marker
 * found. Each field goes into the intent as an extra only when its marker was found.
 */
package net.lanlemex.viewer.utils;

import android.content.Intent;

public class EmailUtil {

	public static final String SCHEME_MAILTO = "mailto:";
	
	private static final String SCHEME_CC = "&cc=";
	
	private static final String SCHEME_CC_2 = "?cc=";
	
	private static final String SCHEME_BCC = "&bcc=";

	private static final String SCHEME_BCC_2 = "?bcc=";
	
	private static final String SCHEME_SUBJECT = "&subject=";
	
	private static final String SCHEME_SUBJECT_2 = "?subject=";
	
	private static final String SCHEME_BODY = "&body=";
	
	private static final String SCHEME_BODY_2 = "?body=";
	
	
	public static Intent buildIntentAccordingLink(String link) {
		// replaceFirst treats its argument as a regular expression, but "mailto:" has no special
		// characters, so its first occurrence is removed as written.
		link = link.replaceFirst(SCHEME_MAILTO, "");
		
		boolean containsCC = link.contains(SCHEME_CC) || link.contains(SCHEME_CC_2);
		boolean containsBCC = link.contains(SCHEME_BCC) || link.contains(SCHEME_BCC_2);
		boolean containsSubject = link.contains(SCHEME_SUBJECT) || link.contains(SCHEME_SUBJECT_2);
		boolean containsBody = link.contains(SCHEME_BODY) || link.contains(SCHEME_BODY_2);
		
		// The 0 default is never read, because each index is only used behind its contains flag.
		int indexOfCC = 0;
		String ccSuffix = SCHEME_CC;
		if (containsCC) {
			indexOfCC = link.indexOf(SCHEME_CC);
			int indexOfCC2 = link.indexOf(SCHEME_CC_2);
			// The "&" form wins when both forms appear; the "?" form and its matching suffix are
			// used only when "&" is absent.
			if (indexOfCC == -1 && indexOfCC2 != -1) {
				indexOfCC = indexOfCC2;
				ccSuffix = SCHEME_CC_2;
			}
		}
		
		int indexOfBCC = 0;
		String bccSuffix = SCHEME_BCC;
		if (containsBCC) {
			indexOfBCC = link.indexOf(SCHEME_BCC);
			int indexOfBCC2 = link.indexOf(SCHEME_BCC_2);
			if (indexOfBCC == -1 &&  indexOfBCC2 != -1) {
				indexOfBCC = indexOfBCC2;
				bccSuffix = SCHEME_BCC_2;
			}
		}
		
		int indexOfSubject = 0;
		String subjectSuffix = SCHEME_SUBJECT;
		if (containsSubject) {
			indexOfSubject = link.indexOf(SCHEME_SUBJECT);
			int indexOfSubject2 = link.indexOf(SCHEME_SUBJECT_2);
			if (indexOfSubject == -1 &&  indexOfSubject2 != -1) {
				indexOfSubject = indexOfSubject2;
				subjectSuffix = SCHEME_SUBJECT_2;
			}
		}
		
		int indexOfBody = 0;
		String bodySuffix = SCHEME_BODY;
		if (containsBody) {
			indexOfBody = link.indexOf(SCHEME_BODY);
			int indexOfBody2 = link.indexOf(SCHEME_BODY_2);
			if (indexOfBody == -1 &&  indexOfBody2 != -1) {
				indexOfBody = indexOfBody2;
				bodySuffix = SCHEME_BODY_2;
			}
		}
		
		String recipient = link;
		if (containsCC) {
			recipient = link.substring(0, indexOfCC);
		} else if (containsBCC) {
			recipient = link.substring(0, indexOfBCC);
		} else if (containsSubject) {
			recipient = link.substring(0, indexOfSubject);
		} else if (containsBody) {
			recipient = link.substring(0, indexOfBody);
		}
		
		// Each field runs from its own marker to the next marker found, in the fixed order cc,
		// bcc, subject, body, or else to the end of the string.
		String cc = "";
		if (containsCC && containsBCC) {
			cc = link.substring(indexOfCC, indexOfBCC);
		} else if (containsCC && containsSubject) {
			cc = link.substring(indexOfCC, indexOfSubject);
		} else if (containsCC && containsBody) {
			cc = link.substring(indexOfCC, indexOfBody);
		} else if (containsCC) {
			cc = link.substring(indexOfCC);
		}
		// Removing the marker leaves only the value; in the example, "?subject=Hi%20there" becomes
		// "Hi%20there".
		cc = cc.replace(ccSuffix, "");

		String bcc = "";
		if (containsBCC && containsSubject) {
			bcc = link.substring(indexOfBCC, indexOfSubject);
		} else if (containsBCC && containsBody) {
			bcc = link.substring(indexOfBCC, indexOfBody);
		} else if (containsBCC) {
			bcc = link.substring(indexOfBCC);
		}
		bcc = bcc.replace(bccSuffix, "");
		
		String subject = "";
		if (containsSubject && containsBody) {
			subject = link.substring(indexOfSubject, indexOfBody);
		} else if (containsSubject) {
			subject = link.substring(indexOfSubject);
		}
		subject = subject.replace(subjectSuffix, "");

		String body = "";
		if (containsBody) {
			body = link.substring(indexOfBody);
		}
		body = body.replace(bodySuffix, "");
		
		// Replace %20 symbols with space characters
		subject = subject.replace("%20", " ");
		// Only %20 and %0A are decoded and other percent escapes stay as they are, so the example
		// subject becomes "Hi there".
		body = body.replace("%20", " ").replace("%0A", "\n");
		
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		// Recipient, cc and bcc are each a one-element array, so comma-separated addresses stay in
		// a single entry.
		intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{recipient});
		if (containsCC) {
			intent.putExtra(android.content.Intent.EXTRA_CC, new String[]{cc});
		}
		if (containsBCC) {
			intent.putExtra(android.content.Intent.EXTRA_BCC, new String[]{bcc});
		}
		if (containsSubject) {
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		}
		if (containsBody) {
			intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
		}
		
		return intent;
	}
	
}
