/*
 * Loads two text mappings into a process-wide singleton: framework name to responsible trigram,
 * and trigram to organisation name. Init fills both maps under a lock, after which getFwRespOrg
 * chains the two lookups, falling back to the trigram when no organisation is known. Read errors
 * and missing files are logged rather than thrown, so lookups simply return null for anything that
 * was not loaded.
 */
package com.lanvebex.mk.util;

import com.lanvebex.mk.log.MkLogManager;
import com.lanvebex.mk.log.MkLogMessage;
import com.lanvebex.mk.log.MkLogMessageType;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;

/** Class to read String trigram to organisation file 
 */

public class MkResponsibleMngr {
	static MkResponsibleMngr _Singleton = null;
	HashMap<String, String> resp_orgMap;
	HashMap<String, String> fw_respMap;
	boolean hasBeenInitialized = false;


	/**
	 * Creation is guarded by the class lock so concurrent first calls share one instance.
	 */
	public static MkResponsibleMngr getInstance() {
		synchronized (MkResponsibleMngr.class) {
			if (_Singleton == null){
				_Singleton = new MkResponsibleMngr();
			}
		}
		return _Singleton;
	}

	public void Init(File org_mapping_file, List<File> responsible_files){
		synchronized (this) {
			// A repeated call is logged as an error but still reads the files, adding to or
			// overwriting entries in the existing maps.
			if(hasBeenInitialized)
				MkLogManager.getInstance().logMessage( new MkLogMessage(MkLogMessageType.ERROR, "MkResponsible is already intiialised"));
			if (org_mapping_file != null) {
				readOrgFile(org_mapping_file, resp_orgMap);
				// The flag records that a file was given, not that it existed or was read
				// successfully.
				hasBeenInitialized = true;
			}
			if(responsible_files != null){
				for(File f : responsible_files)
					readRespFile(f, fw_respMap);
				if(responsible_files.size() > 0)
					hasBeenInitialized =true;

			}
		}
	}

	public boolean hasBeenInitialized(){
		return hasBeenInitialized;
	}

	public String getRespOrg(String trigram) {
		// Keys come from the org file as written, without case change, while trigrams from
		// readRespFile are upper-cased, so chained lookups only match upper-case keys.
		if (resp_orgMap.containsKey(trigram)) {
			return resp_orgMap.get(trigram);
		}
		return null;
	}

	public String getFwRespTrigram(String fw) {
		if (fw_respMap.containsKey(fw)) {
			return fw_respMap.get(fw);
		}
		return null;
	}

	//Return the trigram if not present on orgDB
	public String getFwRespOrg(String fw) {
		String trigram = getFwRespTrigram(fw);
		if (trigram != null) {
			String trigramOrg = getRespOrg(trigram);
			if(trigramOrg != null)
				return trigramOrg;
			else
				return trigram;
		}
		return null;
	}


	protected MkResponsibleMngr() {
		resp_orgMap = new HashMap<String, String>();
		fw_respMap = new HashMap<String, String>();
	}


	private static void readOrgFile(File org_mapping_file, HashMap<String, String> resp_org_mapping) {

		MkLogManager log = MkLogManager.getInstance();

		if (! org_mapping_file.exists()) {
			log.logMessage(new MkLogMessage(MkLogMessageType.ERROR,org_mapping_file.getName() + " does not exists"));
			return;
		}
		// Text is decoded with the platform default charset; the reader closes with the stream.
		try (DataInputStream in = new DataInputStream(new FileInputStream(org_mapping_file))) {
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine;
			while ((strLine = br.readLine()) != null) {
				// The first dot-separated chunk is discarded and the last is the key; the
				// organisation is chunks 1..end joined with dots. E.g. "X.Dept.Team.ABC" maps ABC
				// to "Dept.Team.ABC". Lines without a dot are skipped.
				String[] chunks = strLine.split("[.]");
				if(chunks.length < 2)
					continue;

				String resp_name ="";
				String org_name="";
				for(int i = 1; i < chunks.length ; i++){
					if(chunks.length -1 == i) {
						resp_name = chunks[i];
						org_name+=resp_name;
					} else
						org_name+=chunks[i] + ".";
				}
				resp_org_mapping.put(resp_name, org_name);
			}
		} catch (IOException e) {
			log.logMessage(new MkLogMessage(MkLogMessageType.ERROR,e));
			return;
		}
	}

	// Build framework responsible map from Responsible file
		private static void readRespFile(File responsible_file,HashMap<String, String> fw_resp_mapping) {

			MkLogManager log = MkLogManager.getInstance();

			if (!responsible_file.exists()) {
				log.logMessage(new MkLogMessage(MkLogMessageType.ERROR,responsible_file.getName() + " does not exists"));
				return;
			}

			try (DataInputStream in = new DataInputStream(new FileInputStream(responsible_file))) {
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				String strLine;
				while ((strLine = br.readLine()) != null) {

					// Splits on single spaces, so a line must have exactly six tokens; repeated
					// spaces add empty tokens and the line is skipped.
					String[] chunks = strLine.split(" ");
					if(chunks.length !=6)
						continue;

					// The fifth token must be "Fw:<name>" and the sixth "Resp:<name>". E.g. "a b c
					// d Fw:core Resp:abc" maps core to ABC; a later line for the same framework
					// overwrites it.
					String[] fwchunks = chunks[4].split(":");
					if(fwchunks.length !=2 || !fwchunks[0].equals("Fw"))
						continue;

					String fwName =  fwchunks[1];

					String[] respchunks = chunks[5].split(":");
					if(respchunks.length != 2 || !respchunks[0].equals("Resp")) 
						continue;

					String respName = respchunks[1];
					fw_resp_mapping.put(fwName,respName.toUpperCase());
				}
			} catch (IOException e) {
				log.logMessage(new MkLogMessage(MkLogMessageType.ERROR,e));
				return;
			}
		}
}
