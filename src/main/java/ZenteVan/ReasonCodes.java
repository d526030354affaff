package ZenteVan;

import java.io.File;

/**
 * Odette error reason code helper methods.
 */
class ReasonCodes {

    // pads single digits from 1 to 9 with a preceding zero (e.g. 1 becomes 01)
    // leaves double digits from 10 to 12 unaffected
    // if code is not a number between 01 and 12, the default of 99 is used
    public static String pad2(int code) {
        if (code >= 1 && code <= 9) {
            return "0" + code;
        }
        else if (code >= 10 && code <= 12) {
            return "" + code;
        }
        else {
            return "99"; // unspecified reason code
        }
    }

    // default abort reason if nothing is provided
    public static String abortMessage(int reasonNum, String reason) {
        // A non-empty reason always wins over the code. Any number without a case, such as 0 or
        // 13, gets the same text as 99.
        if (reason != null && reason.length() > 0) {
            return reason;
        }
        switch (reasonNum) {
            case 1:
                return "Command not recognised.";
            case 2:
                return "Protocol violation.";
            case 3:
                return "User code not known.";
            case 4:
                return "Invalid password.";
            case 5:
                return "Local site emergency close down.";
            case 6:
                return "Command contained invalid data.";
            case 7:
                return "Exchange Buffer size error.";
            case 8:
                return "Resources not available.";
            case 9:
                return "Time out.";
            case 10:
                return "Mode or capabilities incompatible.";
            case 11:
                return "Invalid challenge response.";
            case 12:
                return "Secure authentication requirements incompatible.";
            case 99:
                return "Unspecified Abort code.";
            default:
                return "Unspecified Abort code.";
        }
    }

    // converts a 'command abort reason' code to two digits
    public static String twoDigitCode(int code) {
        try {
            // Unlike pad2, 7 to 9 map to "99". Only 1 to 6 are padded and 10 to 20 kept as they
            // are: 3 gives "03", 15 gives "15", 8 gives "99".
            if (code < 1 || code > 6) {
                if (code < 10 || code > 20) {
                    return "99"; // unspecified reason code
                }
                else {
                    return "" + code;
                }
            }
            else {
                return "0" + code; // e.g. 1 will return 01
            }
        }
        catch (Exception ex) {
            return "99";
        }
    }

    // parses the code and returns English description
    public static String parseCode(String code) {
        // Null or empty input is read as 99 and yields "Unspecified reason.".
        if (code == null || code.length() == 0) {
            code = "99"; // unspecified reason
        }
        try {
            // Non-numeric text, including digits with spaces, makes parseInt throw and is returned
            // unchanged. A number without a case, such as "7", returns an empty string rather than
            // the code.
            return fileError(Integer.parseInt(code));
        }
        catch (Exception ex) {
            return code;
        }
    }

    // returns file-related error messages
    public static String fileError(int code) {
        // Codes 7 to 9 and any other unlisted code return an empty string, not a placeholder text.
        String errorMsg;
        switch (code) {
            // an invalid file name
            case 1:
                errorMsg = "Invalid filename.";
                break;

            // an invalid destination
            case 2:
                errorMsg = "Invalid destination.";
                break;

            // an invalid origin
            case 3:
                errorMsg = "Invalid origin.";
                break;

            // storage record format not supported
            case 4:
                errorMsg = "Storage record format not supported.";
                break;

            // maximum record length not supported
            case 5:
                errorMsg = "Maximum record length not supported.";
                break;

            // maximum file size not supported
            case 6:
                errorMsg = "File size is too big.";
                break;

            // invalid number of records received
            case 10:
                errorMsg = "Invalid record count.";
                break;

            // invalid byte count
            case 11:
                errorMsg = "Invalid byte count.";
                break;

            // access method failure
            case 12:
                errorMsg = "Access method failure.";
                break;

            // duplicate file refused
            case 13:
                errorMsg = "Duplicate file.";
                break;

            // wrong direction of file transmission
            case 14:
                errorMsg = "File direction refused.";
                break;

            // cipher suite not supported
            case 15:
                errorMsg = "Cipher suite not supported.";
                break;

            // encrypted file not allowed
            case 16:
                errorMsg = "Encrypted file not allowed.";
                break;

            // unencrypted file not allowed
            case 17:
                errorMsg = "Unencrypted file not allowed.";
                break;

            // compression not allowed
            case 18:
                errorMsg = "Compression not allowed.";
                break;

            // signed file not allowed
            case 19:
                errorMsg = "Signed file not allowed.";
                break;

            // unsigned file not allowed
            case 20:
                errorMsg = "Unsigned file not allowed.";
                break;

            // default unspecified reason
            case 99:
                errorMsg = "Unspecified reason.";
                break;

            default:
                errorMsg = "";
                break;
        }
        return errorMsg;
    }

    // extended file-related errors
    public static String extendedFileError(int reason) {
        // Same texts as fileError for 1 to 20 and 99, plus 21 to 23 for signature, decryption and
        // decompression failures. Unlisted codes give an empty string.
        String errorMsg;
        switch (reason) {
            case 1:
                errorMsg = "Invalid filename.";
                break;
            case 2:
                errorMsg = "Invalid destination.";
                break;
            case 3:
                errorMsg = "Invalid origin.";
                break;
            case 4:
                errorMsg = "Storage record format not supported.";
                break;
            case 5:
                errorMsg = "Maximum record length not supported.";
                break;
            case 6:
                errorMsg = "File size is too big.";
                break;
            case 10:
                errorMsg = "Invalid record count.";
                break;
            case 11:
                errorMsg = "Invalid byte count.";
                break;
            case 12:
                errorMsg = "Access method failure.";
                break;
            case 13:
                errorMsg = "Duplicate file.";
                break;
            case 14:
                errorMsg = "File direction refused.";
                break;
            case 15:
                errorMsg = "Cipher suite not supported.";
                break;
            case 16:
                errorMsg = "Encrypted file not allowed.";
                break;
            case 17:
                errorMsg = "Unencrypted file not allowed.";
                break;
            case 18:
                errorMsg = "Compression not allowed.";
                break;
            case 19:
                errorMsg = "Signed file not allowed.";
                break;
            case 20:
                errorMsg = "Unsigned file not allowed.";
                break;

            case 21:
                errorMsg = "Invalid file signature.";
                break;

            case 22:
                errorMsg = "File decryption failure.";
                break;

            case 23:
                errorMsg = "File decompression failure.";
                break;

            case 99:
                errorMsg = "Unspecified reason.";
                break;

            default:
                errorMsg = "";
                break;
        }
        return errorMsg;
    }

    // returns the description of a notification reason code
    public static String notificationReason(int reason) {
        // Numbered differently from fileError: most file problems sit ten higher here (11 is an
        // invalid file name, 1 there), and decompression comes before decryption. Unlisted codes
        // return "Unknown reason(n)" with the number, unlike the file lookups.
        String desc;
        switch (reason) {
            case 3:
                desc = "User code not known";
                break;
            case 4:
                desc = "Invalid password";
                break;
            case 9:
                desc = "Unspecified reason";
                break;
            case 11:
                desc = "Invalid file name";
                break;
            case 12:
                desc = "Invalid destination";
                break;
            case 13:
                desc = "Invalid origin";
                break;
            case 14:
                desc = "Invalid storage record format.";
                break;
            case 15:
                desc = "Maximum record length not supported.";
                break;
            case 16:
                desc = "File size too big.";
                break;
            case 20:
                desc = "Invalid record count.";
                break;
            case 21:
                desc = "Invalid byte count.";
                break;
            case 22:
                desc = "Access method failure.";
                break;
            case 23:
                desc = "Duplicate file.";
                break;
            case 24:
                desc = "File direction refused.";
                break;
            case 25:
                desc = "Cipher suite not supported.";
                break;
            case 26:
                desc = "Encrypted file not allowed.";
                break;
            case 27:
                desc = "Unencrypted file not allowed.";
                break;
            case 28:
                desc = "Compression not allowed.";
                break;
            case 29:
                desc = "Signed file not allowed.";
                break;
            case 30:
                desc = "Unsigned file not allowed";
                break;
            case 31:
                desc = "File signature not valid.";
                break;
            case 32:
                desc = "File decompression failed.";
                break;
            case 33:
                desc = "File decryption failed.";
                break;
            case 34:
                desc = "File processing failed.";
                break;
            case 35:
                desc = "Not delivered to recipient.";
                break;
            case 36:
                desc = "Not acknowledged by recipient.";
                break;
            case 50:
                desc = "Transmission stopped by the operator.";
                break;
            case 90:
                desc = "File size incompatible with recipient's protocol version.";
                break;
            case 99:
                desc = "Unspecified reason.";
                break;
            default:
                desc = "Unknown reason(" + reason + ")";
                break;
        }
        return desc;
    }


    // identify the command type which can be one of
    // ODETTE_CERTIFICATE_REQUEST, ODETTE_CERTIFICATE_REPLACE or ODETTE_CERTIFICATE_DELIVER
    public static int certificateTypeCode(String commandName) {
        // Matching is exact and case-sensitive. A null commandName throws NullPointerException,
        // and any other name returns -1.
        if (commandName.equals("ODETTE_CERTIFICATE_REQUEST")) {
            return 0;
        }
        else if (commandName.equals("ODETTE_CERTIFICATE_REPLACE")) {
            return 1;
        }
        else if (commandName.equals("ODETTE_CERTIFICATE_DELIVER")) {
            return 2;
        }
        return -1;
    }


    // returns a descriptive name for the specified Odette command code.
    // returns the code itself if it is not known.
    public static String commandName(int commandCode) {
        // Unknown codes keep their decimal text, e.g. 99 gives "99".
        String name = "" + commandCode;
        switch (commandCode) {
            case 50:
                name = "SFPA (Start File Positive Answer)";
                break;
            case 51:
                name = "SFNA (Start File Negative Answer)";
                break;
            case 52:
                name = "EFPA (End File Positive Answer)";
                break;
            case 53:
                name = "EFNA (End File Negative Answer)";
                break;
            case 65:
                name = "AUCH (Authentication Challenge)";
                break;
            case 67:
                name = "CDT (Set Credit)";
                break;
            case 68:
                name = "DATA (Data Exchange Buffer)";
                break;
            case 69:
                name = "EERP (End to End Response)";
                break;
            case 70:
                name = "ESID (End Session)";
                break;
            case 72:
                name = "SFID (Start File)";
                break;
            case 73:
                name = "SSRM (Start Session Ready Message)";
                break;
            case 74:
                name = "SECD (Security Change Direction)";
                break;
            case 78:
                name = "NERP (Negative End Response)";
                break;
            case 80:
                name = "RTR (Ready To Receive)";
                break;
            case 82:
                name = "CD (Change Direction)";
                break;
            case 83:
                name = "AURP (Authentication Response)";
                break;
            case 84:
                name = "EFID (End File)";
                break;
            case 88:
                name = "SSID (Start Session)";
                break;
        }
        return name;
    }

    /**
     * Utility method to generate a temp file name, optionally in the given path
     * and utilising the optional |fileName| argument.
     *
     * @param path folder for the temp file
     * @param fileName optional file name
     * @param writeProtect access protection object
     *
     * @return temp file name
     */
    public static String tempFileFor(String path, String fileName, Object writeProtect) throws As3Exception {
        // Callers sharing writeProtect run the rename and delete steps one at a time. A null
        // writeProtect, path or fileName throws NullPointerException.
        synchronized (writeProtect) {
            // get a temporary file name
            File temp = BaseSession.current().tempFile();

            // create in the required path
            if (path.length() > 0) {
                // The generated file is moved into path, not recreated. If the move fails it is
                // deleted and error 304 is thrown.
                File newTemp = new File(PathUtil.resolve(path, temp.getName()));
                if (!SysUtil.renameFile(temp, newTemp)) {
                    temp.delete();
                    throw new As3Exception(304, "Failed to create the temporary file \"" + newTemp.getName() + "\" in the directory \"" + path + "\".");
                }
                temp = newTemp;
            }

            // use the required file name?
            if (fileName.length() > 0) {
                // get actual name without path
                fileName = new File(fileName).getName();

                // rename to new path
                File newFile = new File(PathUtil.resolve(temp.getParent(), fileName));

                // delete any existing file of that name
                if (path.length() == 0 && newFile.exists()) {
                    // An existing file of that name is removed first only when no path was given.
                    try {
                        newFile.delete();
                    } catch (Exception ex) {
                        // ignore
                    }
                }

                if (!SysUtil.renameFile(temp, newFile)) {
                    temp.delete();
                    throw new As3Exception(304, "Failed to create the temporary file \"" + newFile.getName() + "\" in the directory \"" + path + "\".");
                }

                temp = newFile;
            }

            // get temp path
            String local = temp.getAbsolutePath();

            // delete temporary placeholder
            temp.delete();

            // using original file name, so return path
            if (fileName.length() > 0) {
                // The placeholder was deleted above, so the returned path does not exist yet.
                // Without a fileName, the current time in milliseconds is appended, so the name
                // differs from the deleted placeholder's.
                return local;
            }

            // return generated name
            return local + System.currentTimeMillis();
        }
    }

    /**
     * Gets the window size for the given transfer mode.
     *
     * @param mode transfer mode
     * @param isReceive when true, no window is used
     * @param configured configured window size
     */
    public static int windowSize(int mode, boolean isReceive, int configured) {
        // no window for modes 0 and 1
        if (mode == 0 || mode == 1) {
            // Order matters: modes 0 and 1 return 0 before isReceive or configured are looked at.
            return 0;
        }

        if (isReceive) {
            return 0;
        }

        // modes 2 and 3 default to 4096 when nothing is configured
        if ((mode == 2 || mode == 3) && configured == 0) {
            // 4096 replaces only a configured 0 in modes 2 and 3. Other modes return configured as
            // given, including 0 or a negative value.
            return 4096;
        }
        return configured;
    }


    /**
     * Deletes the specified file, suppressing any error.
     *
     * @param path the file to delete
     */
    public static void deleteQuietly(String path) {
        try {
            // File.delete reports failure by returning false, which is ignored. The catch covers
            // what it can throw, such as NullPointerException for a null path or
            // SecurityException.
            new File(path).delete();
        }
        catch (Exception e) {
            // ignore
        }
    }
}
