/*
 * Turns an authentication error code string into one of the enum constants, so callers can switch
 * on a type instead of comparing strings. Every constant except INVALID_ERROR has a case spelled
 * exactly like its own name, and any other string maps to INVALID_ERROR.
 */
package de.lanlanix.steinbook.enums;

public enum FirebaseAuthError {
    ERROR_INVALID_CUSTOM_TOKEN, ERROR_CUSTOM_TOKEN_MISMATCH, ERROR_INVALID_CREDENTIAL,
    ERROR_INVALID_EMAIL, ERROR_WRONG_PASSWORD, ERROR_USER_MISMATCH,
    ERROR_REQUIRES_RECENT_LOGIN, ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL,
    ERROR_EMAIL_ALREADY_IN_USE, ERROR_CREDENTIAL_ALREADY_IN_USE, ERROR_USER_DISABLED,
    ERROR_USER_TOKEN_EXPIRED, ERROR_USER_NOT_FOUND, ERROR_INVALID_USER_TOKEN,
    ERROR_OPERATION_NOT_ALLOWED, ERROR_WEAK_PASSWORD, INVALID_ERROR;

    /**
     * Matching is exact and case-sensitive: "ERROR_WEAK_PASSWORD" yields ERROR_WEAK_PASSWORD,
     * while "error_weak_password" falls through to INVALID_ERROR. A null argument makes the string
     * switch throw NullPointerException instead of returning the fallback.
     */
    public static FirebaseAuthError getError(String error) {
        switch (error) {
            case "ERROR_INVALID_CUSTOM_TOKEN":
                return ERROR_INVALID_CUSTOM_TOKEN;
            case "ERROR_CUSTOM_TOKEN_MISMATCH":
                return ERROR_CUSTOM_TOKEN_MISMATCH;
            case "ERROR_INVALID_CREDENTIAL":
                return ERROR_INVALID_CREDENTIAL;
            case "ERROR_INVALID_EMAIL":
                return ERROR_INVALID_EMAIL;
            case "ERROR_WRONG_PASSWORD":
                return ERROR_WRONG_PASSWORD;
            case "ERROR_USER_MISMATCH":
                return ERROR_USER_MISMATCH;
            case "ERROR_REQUIRES_RECENT_LOGIN":
                return ERROR_REQUIRES_RECENT_LOGIN;
            case "ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL":
                return ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL;
            case "ERROR_EMAIL_ALREADY_IN_USE":
                return ERROR_EMAIL_ALREADY_IN_USE;
            case "ERROR_CREDENTIAL_ALREADY_IN_USE":
                return ERROR_CREDENTIAL_ALREADY_IN_USE;
            case "ERROR_USER_DISABLED":
                return ERROR_USER_DISABLED;
            case "ERROR_USER_TOKEN_EXPIRED":
                return ERROR_USER_TOKEN_EXPIRED;
            case "ERROR_USER_NOT_FOUND":
                return ERROR_USER_NOT_FOUND;
            case "ERROR_INVALID_USER_TOKEN":
                return ERROR_INVALID_USER_TOKEN;
            case "ERROR_OPERATION_NOT_ALLOWED":
                return ERROR_OPERATION_NOT_ALLOWED;
            case "ERROR_WEAK_PASSWORD":
                return ERROR_WEAK_PASSWORD;
        }
        // Reached for every string without a case, including the text "INVALID_ERROR" itself,
        // since that constant has no case of its own.
        return INVALID_ERROR;
    }
}
