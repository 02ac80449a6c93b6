/*
 * Supplies the wrapper's user-facing texts by looking up a message id in one static table. Each
 * key joins a language code, an underscore and the id. The static initializer fills the table
 * once. getText builds the key from the fixed LANG value, so every lookup currently returns the RS
 * entry.
 */
package remote.appWrapper;

import java.util.HashMap;

public class AppWrapperLang {
	
	private static HashMap<String, String> errorMessages = new HashMap<String, String>();
	private static String LANG_EN = "EN", LANG_RS = "RS";
	/**
	 * Selects which entry of each pair getText returns; with RS, getText("E1") reads the key
	 * RS_E1.
	 */
	private static String LANG =  LANG_RS;
	
	static {
		errorMessages.put("EN_T1", "Error");
		errorMessages.put("RS_T1", "Greška");
		
		errorMessages.put("RS_P1", "Uredu!");
		errorMessages.put("EN_P1", "Ok!");
		errorMessages.put("RS_P2", "O programu:");
		errorMessages.put("EN_P2", "Installation notice and licensing:");
		
		errorMessages.put("RS_P3", "da");
		errorMessages.put("EN_P3", "yes");
		errorMessages.put("RS_P4", "ne");
		errorMessages.put("EN_P4", "no");
		
		errorMessages.put("RS_P5", "Partnerov ID:");
		errorMessages.put("EN_P5", "Partner ID:");
		
		errorMessages.put("RS_E1", "Povezivanje nemoguce, Id je ''");
		errorMessages.put("EN_E1", "Connection Failed, Id=''");
		
		errorMessages.put("RS_E2", "Remote desktop program nije instaliran, želite instalirati?");
		errorMessages.put("EN_E2", "Vnc program not installed, do you want to install?");
		
		errorMessages.put("RS_E3", "Želite pokrenuti remote desktop program?");
		errorMessages.put("EN_E3", "Do you want to run Vnc program?");
		
		errorMessages.put("RS_E4", "Želite prekinuti remote desktop program?");
		errorMessages.put("EN_E4", "Do you want to stop Vnc server?");
		
		errorMessages.put("RS_E5", "Nije moguce pokrenuti aplikaciju");
		errorMessages.put("EN_E5", "This software couldn't run the extern application");
		
		errorMessages.put("RS_E6", "Nije moguce ugasiti aplikaciju");
		errorMessages.put("EN_E6", "Error while trying to stop the controlled extern application");
		
		errorMessages.put("RS_E7", "Povezivanje na server za sinhronizaciju nemoguće");
		errorMessages.put("EN_E7", "Error while connecting to sync server");
	}
	
	/**
	 * Returns null when the id has no entry for the current language, for example getText("E8").
	 */
	public static String getText(String msgId) {
		return errorMessages.get(LANG + "_" + msgId);
	}
}
