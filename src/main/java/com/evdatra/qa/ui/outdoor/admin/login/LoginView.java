/*
 * Loads the admin login page in the browser and returns a view object only once the login form is
 * visible. directNav picks a domain and stores it in the static field that getUri reads, loads the
 * built URL, then hands off to expect. expect waits on the login form and returns a new view, or
 * null after logging a BLOCKED error.
 */
package com.evdatra.qa.ui.outdoor.admin.login;

import com.evdatra.qa.framework.BrowserHost;
import com.evdatra.qa.framework.CmEnvironment;
import com.evdatra.qa.framework.CmView;
import com.evdatra.qa.ui.outdoor.admin.login.form.LoginForm;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class LoginView extends CmView {
	private static final String name = "Login";
	private static final String protocol = "https";
	/**
	 * Static and rewritten on each directNav call, so every view shares the last domain chosen;
	 * getUri reads it.
	 */
	private static String domain = null;
	private static final String path = "/admin/#/page/login";

	private static Logger logger = LogManager.getLogger(LoginView.class);

	private LoginView() {
		super(name);
	}

	public static LoginView directNav(String env_url) {
		// A null argument falls back to the environment's default domain. Otherwise env_url
		// becomes the environment's current domain and is read back, so both places hold the same
		// value.
		if (env_url == null){
			domain = CmEnvironment.getInstance().getDiDomain();
		} else{
			CmEnvironment.getInstance().setCurrDomain(env_url);
			domain = CmEnvironment.getInstance().getCurrDomain();
		}

		logger.debug("Getting URI: " + getUri());
		// Load the login page.
		BrowserHost.getInstance().load(getUri());


		return expect();
	}



	public static LoginView expect() {

		logger.debug(String.format("Expect '%s' view", name));

		// check main element
		boolean isViewDisplayed =  LoginForm.getInstance().waitUntilVisible();


		if (isViewDisplayed) {
			return new LoginView();
		} else {
			logger.error(String.format("BLOCKED: '%s' view failed to be displayed", name));
			// Null is how callers learn the form never became visible.
			return null;
		}
	}

	public LoginForm getLoginFrom() {
		return LoginForm.getInstance();
	}


	private static String getUri() {
		return String.format("%s://%s%s", protocol, domain, path);

	}
}
