/*
 * Callback that opens a tree, either with or without a separate input file.
 */
package gui;

public interface OpenTreeListener {
	void open(String treeName, String inputName);
	void open(String name);
}
