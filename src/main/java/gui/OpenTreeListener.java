package gui;

public interface OpenTreeListener {
	void open(String inputName, String treeName);
	/**
	 * Single-name form, used when a recent entry refers to one file only.
	 */
	void open(String name);
}
