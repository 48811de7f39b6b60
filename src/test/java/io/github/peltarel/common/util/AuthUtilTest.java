/*
 * Checks how AuthUtil links the Spring SecurityContext and the HTTP session. An authentication
 * built the way the JWT provider builds one must yield its user. That user can be copied into the
 * session and read back, and expiring the session removes it from both places. Anonymous or absent
 * authentication must yield no user. SecurityContextHolder keeps the context per thread, so it is
 * cleared after each test to stop it leaking into the next.
 */
package io.github.peltarel.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.peltarel.common.security.SecurityConstant;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;

class AuthUtilTest {

    @AfterEach
    void clearContext() {
        SecurityContextHolder.clearContext();
    }

    @Test
    void sessionUserIsCopiedFromTheContextAndGoneAfterExpiry() {
        UserDetails alice = User.withUsername("alice").password("pw").roles("USER").build();
        // Built the same way as the JWT provider builds it, with the user as both principal and
        // details, because getAuthenticatedUser reads the user from details.
        UsernamePasswordAuthenticationToken auth = new UsernamePasswordAuthenticationToken(
                alice, SecurityConstant.TOKEN_CERTIFICATED, alice.getAuthorities());
        auth.setDetails(alice);
        AuthUtil.setAuthentication(auth);
        MockHttpServletRequest request = new MockHttpServletRequest();

        // Copies the context's current user into the request's session, creating that session.
        AuthUtil.setSessionUser(request);
        assertEquals("alice", AuthUtil.getSessionUser(request).get().getUsername());

        // Keeps a reference to the session before it is expired so its invalid state can be
        // checked afterwards.
        MockHttpSession session = (MockHttpSession) request.getSession();
        // expireSession reports true, invalidates the session and also leaves the context with no
        // authenticated user.
        assertTrue(AuthUtil.expireSession(request));
        assertTrue(session.isInvalid());
        assertTrue(AuthUtil.getAuthenticatedUser().isEmpty());
        assertFalse(AuthUtil.getSessionUser(request).isPresent());
    }

    @Test
    void anonymousOrMissingAuthenticationGivesNoUser() {
        assertTrue(AuthUtil.getAuthenticatedUser().isEmpty());
        // An anonymous token must count as no user, not as a user named "anonymousUser".
        AuthUtil.setAuthentication(new AnonymousAuthenticationToken(
                "key", "anonymousUser", AuthorityUtils.createAuthorityList("ROLE_ANONYMOUS")));
        assertTrue(AuthUtil.getAuthenticatedUser().isEmpty());

        MockHttpServletRequest request = new MockHttpServletRequest();
        // With no user in the context, setSessionUser leaves nothing in the session to read back.
        AuthUtil.setSessionUser(request);
        assertFalse(AuthUtil.getSessionUser(request).isPresent());
    }
}
