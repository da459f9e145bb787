package stubs.cas;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * Stands for the CAS sign-in (the Yale CAS client filter and the CAS server behind it): every
 * request it filters counts as signed in as the user of init-param "user", put in the session
 * under edu.yale.its.tp.cas.client.filter.user where the CAS client filter puts the signed-in user.
 */
public class CasUserFilter implements Filter {
	public static final String CAS_FILTER_USER = "edu.yale.its.tp.cas.client.filter.user";

	private String user;

	public void init(FilterConfig config) {
		user = config.getInitParameter("user");
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		((HttpServletRequest) request).getSession(true).setAttribute(CAS_FILTER_USER, user);
		chain.doFilter(request, response);
	}

	public void destroy() {
	}
}
