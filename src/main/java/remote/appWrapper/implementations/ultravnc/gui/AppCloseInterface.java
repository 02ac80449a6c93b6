/*
 * Callback contract for an action run when the wrapper application closes.
 */
package remote.appWrapper.implementations.ultravnc.gui;

public interface AppCloseInterface {
	public void close();
}
