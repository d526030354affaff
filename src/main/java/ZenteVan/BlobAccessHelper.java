/*
 * Maps an access policy name to the numeric policy a setter takes, and picks a content type from a
 * file extension with optional overrides.
 */
package ZenteVan;

/**
 * Common helper functions for managing blob access.
 */
public class BlobAccessHelper {
	public static void applyAccessPolicy(ExecutionContext4 context, PermissionSetter setter) throws SqlException {
		String templatePath = StringUtil.valueOrDefault(context.getText("AccessPolicy"), "");
		templatePath = templatePath.toLowerCase();
		
		// The text is lowercased first, so PublicRead gives 1; an absent or unknown name gives 0.
		if (templatePath.equals("publicread"))
			setter.setAccessPolicy(1);
		else if (templatePath.equals("publicreadwrite"))
			setter.setAccessPolicy(2);
		else if (templatePath.equals("authenticatedread"))
			setter.setAccessPolicy(3);
		else if (templatePath.equals("bucketownerread"))
			setter.setAccessPolicy(4);
		else if (templatePath.equals("bucketownerfullcontrol"))
			setter.setAccessPolicy(5);
		else
			setter.setAccessPolicy(0);
	}
	
	public static String getContentType(String fileName, String overrideContentType) {
		String ext = StringUtil.getExtension(fileName),
			   detectedDefault = "binary/octet-stream";
		ext = ext.toUpperCase();
		
		// Extensions are compared uppercased with their dot, and unlisted ones keep
		// binary/octet-stream.
		if (ext.equals(".TXT")) 
			detectedDefault = "text/plain";
		else if (ext.equals(".HTM") || ext.equals(".HTML")) 
			detectedDefault = "text/html";
		else if (ext.equals(".GIF"))
			detectedDefault = "image/gif";
		else if (ext.equals(".JPG") || ext.equals(".JPEG"))
			detectedDefault = "image/jpeg";
		else if (ext.equals(".PNG"))
			detectedDefault = "image/png";
		else if (ext.equals(".CSV"))
			detectedDefault = "text/csv";
		
		// Overrides are comma-separated ext=type pairs; the last matching pair wins, so
		// .csv=text/plain,*=application/json gives application/json for a.csv.
		if (!StringUtil.isEmpty(overrideContentType)) {
			// Parse the extension=content type overrides
			String[] typeTokens = StringUtil.split(overrideContentType, false, ",");
			for(String token : typeTokens) {
				String[] tokenVals = token.split("=");
				if (tokenVals.length >= 2) {
					if (ext.equals(tokenVals[0].toUpperCase()) || tokenVals[0].equals("*") || tokenVals[0].equals(".*"))
						detectedDefault = tokenVals[1];
				}
			}
		}
		
		return detectedDefault;
	}
}
