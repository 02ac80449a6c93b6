/*
 * Holds the texts shown by the UltraVNC implementation in its own table, using the same scheme as
 * the wrapper's text table. Each key is a language code, an underscore and a message id. getText
 * joins the fixed LANG value to the requested id.
 */
package remote.appWrapper.implementations.ultravnc;

import java.util.HashMap;

public class Lang
{
	
	private static HashMap<String, String> errorMessages = new HashMap<String, String>();
	private static String LANG_EN = "EN", LANG_RS = "RS";
	/**
	 * With RS selected, only the RS_ entries are ever returned; the EN_ entries are reached only
	 * if this value changes.
	 */
	private static String LANG =  LANG_RS;
	
	static {
		errorMessages.put("EN_T1", "Error");
		errorMessages.put("RS_T1", "Greška");
		
		errorMessages.put("RS_P1", "Vaš ID:");
		errorMessages.put("EN_P1", "Your ID:");
		errorMessages.put("RS_P2", "Lozinka:");
		errorMessages.put("EN_P2", "Password:");
		errorMessages.put("RS_P3", "Lozinka(samo nadgledanje):");
		errorMessages.put("EN_P3", "Password(view only):");
		errorMessages.put("RS_P4", "Osveži");
		errorMessages.put("EN_P4", "Refresh");
		
		errorMessages.put("RS_P5", "Partnerov ID:");
		errorMessages.put("EN_P5", "Partner ID:");
		
		errorMessages.put("RS_E1", "Greška u čitanju .conf datoteke");
		errorMessages.put("EN_E1", "Error reading .conf file");
		// Matches the eight-byte limit enforced when UltraVNC passwords are encrypted.
		errorMessages.put("RS_E2", "Password mora biti <= 8 karaktera.");
		errorMessages.put("EN_E2", "Password has to be <= 8 characters.");
		errorMessages.put("RS_E3", "Greška prilikom povezivanja na server");
		errorMessages.put("EN_E3", "Error while connecting to server");
		errorMessages.put("RS_E4", "Greška prilikom startovanja UltraVNC klijenta");
		errorMessages.put("EN_E4", "Error while starting Vnc Client");
		errorMessages.put("RS_E5", "Greška u podešavanju parametara za UltraVNC");
		errorMessages.put("EN_E5", "Error while setting UltraVNC parameters");
		errorMessages.put("RS_E6", "Zaustavljanje klijenta nije uspelo");
		errorMessages.put("EN_E6", "Error while stopping client software");
		
		errorMessages.put("RS_E7", "Povezivanje na server za sinhronizaciju nemoguće");
		errorMessages.put("EN_E7", "Error while connecting to sync server");		
	}
	
	/**
	 * Returns null for an id missing in the current language; with LANG set to RS, getText("P2")
	 * yields the RS_P2 entry.
	 */
	public static String getText(String msgId) {
		return errorMessages.get(LANG + "_" + msgId);
	}
}
