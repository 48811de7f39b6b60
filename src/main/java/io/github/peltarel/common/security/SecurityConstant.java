package io.github.peltarel.common.security;

/**
 * Shared string keys for the security code.
 */
public class SecurityConstant {
	/** needed by token login (normal or hmac) */
	public static final String TOKEN_CERTIFICATED = "TOKEN_CERTIFICATED";
	/** 공용코드 키 */
	public static final String GENERAL_CREDENTIAL = "GENERAL_CREDENTIAL";
}
