package com.obnetra.nokia.ui;

/**
 * Interface implemented by overlays to handle input.
 */
public interface KeyHandler {
	
	/**
	 * Consumes the key.
	 * @param keyCode key code
	 * @param gameAction corresponding game action
	 * @return <code>true</code> if claimed
	 */
    public boolean consumeKey(int keyCode, int gameAction);
    
    /**
     * Consumes the game action.
     * @param gameAction game action
     * @return <code>true</code> if claimed
     */
    public boolean consumeGameAction(int gameAction);

}
