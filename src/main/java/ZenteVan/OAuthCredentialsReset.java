/*
 * Runs a reset statement. It first clears all or only the current entries of the connection's
 * token provider, as the clause asks. Then, when the target is CREDENTIALS, it walks the chain of
 * column catalogs through getDelegate and resets each OAuth one. It returns a result with code 0.
 */
package ZenteVan;

public class OAuthCredentialsReset extends ConnectionContext {
	@Override
	public RowCursor buildResult() throws Exception {
		
		ResetClause clig = query.getResetClause();
		ITokenProvider prov = connection.getTokenProvider();
		if (prov != null) {
			if (clig.isClearAll()==true)
				prov.clearAll();
			else if (clig.isClearCurrent()==true)
				prov.clearCurrent();
		}
    	// The catalog walk runs only for the target CREDENTIALS, compared ignoring case.
    	if (StringUtil.equalsIgnoreCase(clig.getTarget(),"CREDENTIALS")) 
	        for (ColumnCatalog qry = getColumnCatalog(); qry!=null; qry=qry.getDelegate()) { 
				if (qry instanceof OAuthQuery)
					try {
						((OAuthQuery)qry).resetOAuth();
						if (prov != null) {
							if (prov instanceof OAuthTokenProvider) 
								prov.clearCurrent();
						}
		        	} catch (Exception ex) {
		        		// A failed reset is logged at level 2 and not rethrown, so later delegates
		        		// in the chain are still reset.
		        		logger.log(2, Messages.AUTH, MessageFormatter.format("Parameter: {0}", new Object[] {"ResetOAuth failed. Error:"+
		        				StringUtil.getErrorMessage(ex)}));
		        	}
	    	}
        RowCursor tasks = new TaskRunner(connection, null).setResultCode(0).build();
		return tasks;
	}
}
