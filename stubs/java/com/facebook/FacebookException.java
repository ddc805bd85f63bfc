package com.facebook;

/**
 * Stands in for the Facebook SDK's FacebookException (com.facebook): a failed login.
 */
public class FacebookException extends RuntimeException {
}
