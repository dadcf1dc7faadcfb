/*
 * Carries one login's credentials; each retriever fills different fields and leaves the rest null.
 */
package ru.valvonex.framework.social;

public class Service {
	public String mid;
	public String sid;
	public String userId;
	public String login;
	private String token;

	public void setToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

}
