package io.github.peltarel.common.security.util;

import io.github.peltarel.common.security.SecurityConstant;
import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpHeaders;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;

/**
 * 요청의 bearer 토큰(JWT)을 읽고 그 사용자의 인증정보를 만드는 provider
 */
@RequiredArgsConstructor
public class BasicJWTTokenProvider {

    /**
     * The trailing space belongs to the prefix and the match is case-sensitive, so "Bearer" alone
     * or a lower-case "bearer x" yields no token.
     */
    private static final String BEARER_PREFIX = "Bearer ";

    /** HMAC 서명키, 256 bit 이상 */
    private final String secretKey;
    private final UserDetailsService userDetailsService;

    /**
     * Authorization 헤더의 bearer 토큰을 반환
     * @param request http 요청
     * @return 토큰, 없으면 null
     */
    public String resolveToken(HttpServletRequest request) {
        String header = request.getHeader(HttpHeaders.AUTHORIZATION);
        // A header of exactly "Bearer " returns an empty string, not null.
        return (header != null && header.startsWith(BEARER_PREFIX)) ? header.substring(BEARER_PREFIX.length()) : null;
    }

    /**
     * 토큰의 서명을 검증하고 subject 의 사용자로 인증정보를 생성
     * @param token JWT
     * @return 사용자를 principal 과 details 로 가지는 인증정보
     * @throws io.jsonwebtoken.ExpiredJwtException 만료된 토큰
     * @throws org.springframework.security.core.userdetails.UsernameNotFoundException 없는 사용자
     */
    public Authentication getAuthentication(String token) {
        // A missing or bad signature or an expired token makes parseClaimsJws throw. The key is
        // rebuilt from the UTF-8 bytes on every call, and fewer than 32 bytes makes hmacShaKeyFor
        // throw.
        Claims claims = Jwts.parserBuilder()
                .setSigningKey(Keys.hmacShaKeyFor(secretKey.getBytes(StandardCharsets.UTF_8)))
                .build()
                .parseClaimsJws(token)
                .getBody();
        // The subject has to be a username known to the service.
        UserDetails userDetails = userDetailsService.loadUserByUsername(claims.getSubject());
        // The three-argument constructor marks the token as authenticated. The credentials are a
        // constant, not the JWT.
        UsernamePasswordAuthenticationToken authentication = new UsernamePasswordAuthenticationToken(
                userDetails, SecurityConstant.TOKEN_CERTIFICATED, userDetails.getAuthorities());
        // AuthUtil.getAuthenticatedUser() 는 details 에서 사용자를 읽는다
        authentication.setDetails(userDetails);
        return authentication;
    }
}
