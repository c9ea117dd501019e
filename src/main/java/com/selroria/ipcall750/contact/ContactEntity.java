package com.selroria.ipcall750.contact;

/**
 * One phone contact: its system id and display name.
 */
public class ContactEntity {
	final long		id;
	final String	name;

	public ContactEntity(long id, String name) {
		this.id = id;
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
