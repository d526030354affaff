/*
 * Turns numeric error codes into fixed English messages and wraps them in core-category exceptions
 * from ErrorBuilder; the second createError overload appends caller detail after a colon.
 */
package ZenteVan;

public class ErrorMessages {
	public static Exception createError(int errorCode) {
		return ErrorBuilder.create(ErrorCategory.CORE,getMessage(errorCode));
	}

	public static Exception createError(int errorCode, String newMessage) {
		// Example: createError(201, "pool") builds the message "Cannot execute a command on a
		// closed connection.:pool".
		return ErrorBuilder.create(ErrorCategory.CORE,getMessage(errorCode)+":"+newMessage);
	}

	/**
	 * Codes not listed fall through the switch and yield the empty string, so createError then
	 * builds an exception with an empty message, or one that starts with a colon when detail is
	 * given.
	 */
	public static String getMessage(int errorCode){
		String message="";
		// Each case needs its break; without it the next case's message would overwrite this one.
		switch (errorCode) {
			case 101: 	message="The command could not be executed within the specified timeout.";
					break;
			case 200: 	message="The connection is already open.";
					break;
			case 201: 	message="Cannot execute a command on a closed connection.";
					break;
			case 240: 	message="You must specify a connection object before executing the command.";
					break;
			case 300: 	message="Cannot read a closed data reader.";
					break;
			case 301: 	message="Cannot access values on result set without calling Read() at least once.";
					break;
			case 302: 	message="Cannot read past the last record in the result set.";
					break;
			case 401: 	message="Unable to resolve the function name.";
					break;
			case 402: 	message="Cannot execute the command. SQL join is not supported.";
					break;
			case 403: 	message="SQL Server requires OrderBy clause to be set when Limit is used.";
					break;
			case 404: 	message="The cache database selected does not support for renaming a table.";
					break;
			case 405: 	message="The primary key must be specified to make changes.";
					break;
			case 406: 	message="The auto-increment field must be a primary key.";
					break;
			case 407: 	message="The table can only have one auto-increment field.";
					break;
			case 408: 	message="The auto-increment field must be an integer.";
					break;
			case 409: 	message="The table can only have one primary key when there is a auto-increment field.";
					break;
			case 450: 	message="The specified command cannot be executed when offline.";
					break;
		}
		return message;
	}

}
