package io.github.peltarel.common.security.adapter;

import static org.springframework.security.test.web.servlet.setup.SecurityMockMvcConfigurers.springSecurity;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.options;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import io.github.peltarel.common.security.util.BasicJWTTokenProvider;
import io.github.peltarel.common.security.util.SimpleCORSFilter;
import io.github.peltarel.common.util.AuthUtil;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.provisioning.InMemoryUserDetailsManager;
import org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;

/**
 * A service's security configuration on the adapter, run through Spring Security's filter chain.
 */
@SpringJUnitWebConfig(BasicSecurityAdapterTest.ServiceSecurityConfig.class)
class BasicSecurityAdapterTest {

    /**
     * These 32 ASCII characters are 256 bits once encoded as UTF-8, which is the minimum
     * Keys.hmacShaKeyFor accepts. Both the provider and bearer() derive their key from this
     * string, so tokens built here verify.
     */
    private static final String SECRET = "0123456789abcdef0123456789abcdef";

    @Configuration
    @EnableWebSecurity
    @EnableWebMvc
    static class ServiceSecurityConfig extends BasicSecurityAdapter {
        @Bean
        public UserDetailsService users() {
            // The "{noop}" prefix marks the password as plain text for the delegating encoder.
            // Only the username matters for token logins, since the provider loads the user by the
            // token's subject.
            return new InMemoryUserDetailsManager(User.withUsername("alice").password("{noop}pw").roles("USER").build());
        }

        @Bean
        public UserController userController() {
            return new UserController();
        }

        @Override
        protected SimpleCORSFilter getSimpleCORSFilter() {
            return new SimpleCORSFilter();
        }

        @Override
        protected BasicJWTAuthenticationFilter getJwtAuthenticationFilter() {
            // Because this is a @Configuration class, calling users() here returns the same
            // UserDetailsService bean. The anonymous subclass supplies the body that the 401 test
            // expects to be written as JSON.
            return new BasicJWTAuthenticationFilter(new BasicJWTTokenProvider(SECRET, users())) {
                @Override
                protected Object makeUnauthorizedResponse() {
                    return Map.of("code", "UNAUTHORIZED");
                }
            };
        }

        @Override
        protected String[] getApiWhiteList() {
            // Paths matching these patterns are served without a token, as the /public/ping
            // request shows.
            return new String[] {"/public/**"};
        }
    }

    @RestController
    public static class UserController {
        @GetMapping("/me")
        public String me() {
            // Returns the username of the user that the JWT provider stored in the
            // authentication's details, or "none" when there is no authenticated user.
            return AuthUtil.getAuthenticatedUser().map(UserDetails::getUsername).orElse("none");
        }

        @GetMapping("/public/ping")
        public String ping() {
            return "pong";
        }

        /**
         * Alice holds only ROLE_USER, so this check fails even when her token is valid and the
         * request ends in 403.
         */
        @PreAuthorize("hasRole('ADMIN')")
        @GetMapping("/admin")
        public String admin() {
            return "admin";
        }
    }

    private MockMvc mockMvc;

    @BeforeEach
    void setUp(@Autowired WebApplicationContext context) {
        // springSecurity() puts the security filter chain in front of MockMvc. Without it,
        // requests would reach controllers with no authentication or CORS handling.
        mockMvc = MockMvcBuilders.webAppContextSetup(context).apply(springSecurity()).build();
    }

    /**
     * Signs with the same SECRET the provider verifies with. A negative expiresInMillis gives a
     * token that has already expired; for example, -60_000 expired one minute before the request.
     */
    private static String bearer(String user, long expiresInMillis) {
        return "Bearer " + Jwts.builder()
                .setSubject(user)
                .setExpiration(new Date(System.currentTimeMillis() + expiresInMillis))
                .signWith(Keys.hmacShaKeyFor(SECRET.getBytes(StandardCharsets.UTF_8)))
                .compact();
    }

    @Test
    void validTokenReachesControllerAsItsUser() throws Exception {
        mockMvc.perform(get("/me").header(HttpHeaders.AUTHORIZATION, bearer("alice", 60_000)))
                .andExpect(status().isOk())
                .andExpect(content().string("alice"));
    }

    @Test
    void expiredTokenAndUnknownUserGet401WithTheServiceBody() throws Exception {
        // The first token expired a minute ago, and the second names "bob", who is not in the user
        // service. Both must produce the same 401 response with the body from
        // makeUnauthorizedResponse.
        for (String token : new String[] {bearer("alice", -60_000), bearer("bob", 60_000)}) {
            mockMvc.perform(get("/me").header(HttpHeaders.AUTHORIZATION, token))
                    .andExpect(status().isUnauthorized())
                    .andExpect(content().contentTypeCompatibleWith(MediaType.APPLICATION_JSON))
                    .andExpect(content().string("{\"code\":\"UNAUTHORIZED\"}"));
        }
    }

    @Test
    void protectedPathWithoutTokenIsRefusedAndWhitelistIsOpen() throws Exception {
        // With no Authorization header, a protected path is refused with 403 rather than 401,
        // while the whitelisted path answers normally.
        mockMvc.perform(get("/me")).andExpect(status().isForbidden());
        mockMvc.perform(get("/public/ping")).andExpect(status().isOk()).andExpect(content().string("pong"));
    }

    @Test
    void preAuthorizeDeniesUserWithoutTheRole() throws Exception {
        mockMvc.perform(get("/admin").header(HttpHeaders.AUTHORIZATION, bearer("alice", 60_000)))
                .andExpect(status().isForbidden());
    }

    @Test
    void preflightIsAnsweredWithCorsHeaders() throws Exception {
        // An OPTIONS request carrying Origin and Access-Control-Request-Method is a preflight. It
        // gets 200 with the origin echoed back, even though it has no token.
        mockMvc.perform(options("/me")
                        .header(HttpHeaders.ORIGIN, "http://front.example")
                        .header(HttpHeaders.ACCESS_CONTROL_REQUEST_METHOD, "GET"))
                .andExpect(status().isOk())
                .andExpect(header().string(HttpHeaders.ACCESS_CONTROL_ALLOW_ORIGIN, "http://front.example"))
                .andExpect(header().string(HttpHeaders.ACCESS_CONTROL_ALLOW_HEADERS, "Authorization, Content-Type"))
                .andExpect(header().exists(HttpHeaders.ACCESS_CONTROL_ALLOW_METHODS))
                .andExpect(header().exists(HttpHeaders.ACCESS_CONTROL_MAX_AGE));
    }
}
