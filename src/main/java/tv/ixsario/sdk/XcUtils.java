package tv.ixsario.sdk;

public class XcUtils {

	/**
	 * "3,5,8" -> {3, 5, 8}; null where the text is not a list of whole numbers.
	 */
	public static int[] stringToInts(String text, String separator) {
		if (text == null) {
			return null;
		}
		String[] parts = text.split(java.util.regex.Pattern.quote(separator));
		int[] result = new int[parts.length];
		try {
			for (int i = 0; i < parts.length; i++) {
				result[i] = Integer.parseInt(parts[i].trim());
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return result;
	}
}
