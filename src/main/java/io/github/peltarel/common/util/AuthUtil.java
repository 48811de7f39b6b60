/*
 * Bridges Spring Security's thread-bound security context and the HTTP session. setSessionUser
 * copies the user stored in the current authentication's details into a session attribute, and
 * getSessionUser later reads it back, so the authentication must already be set, for example
 * through setAuthentication. expireSession clears both the context and the session. Every request
 * argument is cast to HttpServletRequest, so any other request type throws ClassCastException.
 */
package io.github.peltarel.common.util;

import java.util.Optional;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;

public class AuthUtil {

    private static final Logger log = LoggerFactory.getLogger(AuthUtil.class);

    private static final String KEY_SESSION_USER = "SESSION_USER";

    public static boolean expireSession(ServletRequest servletRequest) {
        SecurityContextHolder.getContext().setAuthentication(null);

        HttpServletRequest httpServletRequest = (HttpServletRequest) servletRequest;
        // getSession() creates a session when none exists, so invalidate always has one to end;
        // the context was cleared first, so no authentication stays on this thread either way.
        httpServletRequest.getSession().invalidate();
        return true;
    }

    public static void setAuthentication(Authentication auth) {
        SecurityContextHolder.getContext().setAuthentication(auth);
    }

    public static <T extends UserDetails> Optional<T> getAuthenticatedUser() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();

        if (authentication == null)
            return Optional.empty();
        else {
            // An anonymous token counts as no user, so callers get empty rather than the anonymous
            // token's details.
            if (authentication instanceof AnonymousAuthenticationToken)
                return Optional.empty();

            // The user is read from getDetails(), not getPrincipal(), so whatever set the
            // authentication must store the UserDetails there.
            // The cast is unchecked; a wrong T fails only where the caller uses the value, not
            // here.
            return Optional.ofNullable((T) authentication.getDetails());
        }
    }

    public static Optional<UserDetails> getSessionUser(ServletRequest servletRequest) {
        HttpServletRequest httpServletRequest = (HttpServletRequest) servletRequest;

        // Empty when the attribute was never set or the session is new; a stored value that is not
        // a UserDetails throws ClassCastException here.
        return Optional.ofNullable(
                (UserDetails) httpServletRequest.getSession().getAttribute(KEY_SESSION_USER)
        );
    }

    public static void setSessionUser(ServletRequest servletRequest) {
        HttpSession httpSession = ((HttpServletRequest) servletRequest).getSession();
        Optional<UserDetails> authenticatedUser = getAuthenticatedUser();

        // Without an authenticated user the session is left untouched, so an earlier stored user
        // stays in place.
        if (authenticatedUser.isPresent()) {
            httpSession.setAttribute(KEY_SESSION_USER, authenticatedUser.get());
            log.debug("Session({}) user is registered {}", httpSession.getId(), authenticatedUser.get().getUsername());
        } else {
            log.warn("No authenticated user for session {}", httpSession.getId());
        }
    }

}
