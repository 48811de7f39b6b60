package io.github.peltarel.common.security.adapter;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.github.peltarel.common.security.util.BasicJWTTokenProvider;
import io.github.peltarel.common.util.AuthUtil;
import io.jsonwebtoken.ExpiredJwtException;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.web.filter.GenericFilterBean;

/**
 * 모든 {@link javax.servlet.http.HttpServletRequest} 에 대해 jwt 값을 파싱처리하기 위한 필터
 */
@Slf4j
@RequiredArgsConstructor
public abstract class BasicJWTAuthenticationFilter extends GenericFilterBean {

    private final BasicJWTTokenProvider jwtTokenProvider;
    
    /**
     * Runs once per request; after a 401 is written the request ends here and the chain does not run.
     */
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
        final String token = jwtTokenProvider.resolveToken((HttpServletRequest) servletRequest);
        // Token parsing is skipped when a user is already authenticated or no token is found.
        if (AuthUtil.getAuthenticatedUser().isEmpty() && token != null) {
            log.debug("Token resolved");
            Authentication auth = null;
            try {
                auth = jwtTokenProvider.getAuthentication(token);
                log.debug("Token authentication success : {}", auth);
            } catch (ExpiredJwtException e) {
                log.error("Expired JWT. it's been available until {}", e.getClaims().getExpiration());
                // 기존 authentication 을 지움
                AuthUtil.setAuthentication(null);
                // The 401 body is written here and the request ends without the rest of the chain.
                response401(servletResponse);
                return;
            } catch (UsernameNotFoundException e) {
                log.error("No user found in application : {}", e.getLocalizedMessage());
                // 기존 authentication 을 지움
                AuthUtil.setAuthentication(null);
                // Same handling as an expired token when the token's user does not exist.
                response401(servletResponse);
                return;
            }
            // Reached only when the token authenticated its user.
            AuthUtil.setAuthentication(auth);
        }
        filterChain.doFilter(servletRequest, servletResponse);
    }

    private void response401(ServletResponse servletResponse) {
        // 인증에 실패했을 때 401 응답
        try {
            // Assumes a servlet response of the HTTP kind; any other type fails the cast with
            // ClassCastException.
            HttpServletResponse response = (HttpServletResponse) servletResponse;
            response.setStatus(HttpStatus.UNAUTHORIZED.value());
            response.setContentType(MediaType.APPLICATION_JSON_VALUE);
            response.setCharacterEncoding("UTF-8");
            ObjectMapper objectMapper = new ObjectMapper();
            // The body is whatever the subclass returns, serialized by Jackson as JSON.
            objectMapper.writeValue(response.getWriter(), makeUnauthorizedResponse());
        } catch (IOException e) {
            // A write failure is only logged, so the status may be set while the body is missing.
            log.warn("response401 throws error {}", e.getLocalizedMessage());
        }
    }

    /**
     * 권한이 없을 경우 반환될 객체
     * @return 각 프로젝트별로 예상한 비인가 응답 객체
     */
    protected abstract Object makeUnauthorizedResponse();
}
