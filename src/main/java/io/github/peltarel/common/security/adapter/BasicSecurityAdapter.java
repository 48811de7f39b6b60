package io.github.peltarel.common.security.adapter;

import io.github.peltarel.common.security.util.SimpleCORSFilter;

import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.builders.WebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;
import org.springframework.security.web.csrf.CsrfFilter;

/**
 * 공통 보안 어댑터<br>
 * 필터별 빈은 아래와 같이 수행되는 것으로 기대한다.
 * <ol>
 * <li>비 로그인 중 csrf 처리</li>
 * <li>JWT 파싱 수행</li>
 * <li>csrf 처리</li>
 * <li>UsernamePasswordAuthenticationFilter 로그인 시 authentication 생성</li>
 * </ol>
 * <p>보안설정은 BasicJWTAuthenticationFilter 에서 하며, 필요할 시 이를 override 한다.
 *
 */
@EnableGlobalMethodSecurity(prePostEnabled = true)
public abstract class BasicSecurityAdapter extends WebSecurityConfigurerAdapter {
	
	/**
	 * 토큰 없는 호출시 로그인 주소에 들어올 경우 csrf 처리하는 빈
	 * @return 로그인요청에서도 csrf 보안을 지켜주는 빈
	 */
	protected abstract SimpleCORSFilter getSimpleCORSFilter();
	/** 인증정보를 분석하는 빈 */
	protected abstract BasicJWTAuthenticationFilter getJwtAuthenticationFilter();
	/**
	 * 스프링 whitelist 로 전환
	 * @return list of API Url
	 */
	protected abstract String[] getApiWhiteList();
	
    @Override
    protected void configure(HttpSecurity http) throws Exception {
        // Basic auth and built-in CSRF are turned off; the CORS filter goes before CsrfFilter and
        // JWT parsing before the login filter.
        http
	        // disable basic authentication
	        .httpBasic().disable()
	        // disable default CSRF
	        .csrf().disable()
	        .addFilterBefore(getSimpleCORSFilter(), CsrfFilter.class)
	        .addFilterBefore(getJwtAuthenticationFilter(), UsernamePasswordAuthenticationFilter.class)
	        .authorizeRequests()
	        .antMatchers(getApiWhiteList()).permitAll()
	        .anyRequest().authenticated();
	}
    
    @Override
	public void configure(WebSecurity webSecurity) throws Exception {
		// Whitelisted paths also skip the whole security filter chain, so the CORS and JWT filters
		// never run for them.
		webSecurity.ignoring().antMatchers(getApiWhiteList());
	}
}
