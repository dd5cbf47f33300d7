/*
 * Keeps the provider's id and display name as strings fixed at construction; the account name is
 * set afterwards.
 */
package melnetix.android.miniapps.model;

/**
 * A calendar of the system's calendar provider.
 */
public class CalendarModel {

	private String id;
	private String name;
	private String accountName;

	public CalendarModel(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}
}
