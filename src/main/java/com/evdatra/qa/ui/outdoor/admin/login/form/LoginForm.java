/*
 * Models the login panel, located by CSS class panel-body, with its email, password, message and
 * submit elements, and performs the sign-in. Each accessor builds a new element handle on every
 * call, and getInstance likewise returns a new form each time. actionSignIn fills both fields,
 * pauses, clicks submit, then returns the result of DashboardView.expect.
 */
package com.evdatra.qa.ui.outdoor.admin.login.form;

import com.evdatra.qa.framework.CmUiElement;
import com.evdatra.qa.ui.outdoor.admin.dashboard.DashboardView;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class LoginForm extends CmUiElement {

	private static Logger logger = LogManager.getLogger(LoginForm.class);


	// login page object model
	private LoginForm() {
		super("Login Form", "class", "panel-body");
	}
	
	public static LoginForm  getInstance(){
		return new LoginForm();
	}
	
	// child elements	
	public CmUiElement getEmailElement(){
		return CmUiElement.getInstance("Email", "id", "exampleInputEmail1", this);
	}

	public CmUiElement getPasswordElement(){
		return CmUiElement.getInstance("Password", "id", "exampleInputPassword1", this);
	}

	public String getWrongPasswordText(){
		// Returns the text of the div whose ng-show is bound to login.authMsg.
		return CmUiElement.getInstance("Wrong Password", "xpath", "//div[@ng-show='login.authMsg']", this).getText();

	}

	public CmUiElement getSignInButtonElement(){
		return CmUiElement.getInstance("SignIn Button", "xpath", "//button[@type='submit']", this);
	}

	public CmUiElement getTextOfSignInElement(){
		return CmUiElement.getInstance("SignIn Text", "xpath", "//div[@class='panel-body']/p[@class='text-center pv']", this);
	}

	public DashboardView actionSignIn(String account, String password){
		signIn(account,password);
		// Whether sign-in worked is only seen through what DashboardView.expect returns; this
		// method does no check of its own.
		return DashboardView.expect();
	}

	private void signIn(String account, String password){
		logger.debug("Try to sign in..");

		getEmailElement().set(account);
		getPasswordElement().set(password);
		try {
			// Fixed five-second wait between filling the fields and clicking submit. An
			// interruption is printed and swallowed, so the click still happens.
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		getSignInButtonElement().click();
	}

}
