package TelveTra;

import java.util.Hashtable;

class ProcedureClassRegistry implements ProcedureRegistry {
	
	private static Hashtable<String, Class> procedureClasses;
	private static ProcedureRegistry instance;
	
	private ProcedureClassRegistry() {
		// singleton class
	}

	/**
	 * Returns a singleton instance of the registry.
	 * 
	 * @return an object instance
	 */
	public static ProcedureRegistry getInstance() {
		if (instance == null) {
			instance = new ProcedureClassRegistry();
		}
		return instance;
	}
	
	/**
	 * Loads a class based on the procedure name. 
	 * 
	 * @param procName procedure name
	 * @return a class instance
	 */
	@Override
	public Class getProcedureClass(String procName) throws ProcessingException {

		if (procedureClasses == null) {			
			// The lock is taken on the singleton, so getInstance must have run first. The inner
			// null check keeps the table from being filled twice.
			synchronized(instance) {
				if (procedureClasses == null) {
					procedureClasses = new Hashtable<String, Class>();

                    procedureClasses.put("RSSBUS.COREOPS.PSEUDOTABLESELECT", PseudoSelectProcedure.class);
                    procedureClasses.put("RSSBUS.COREOPS.PSEUDOTABLEINSERT", PseudoInsertProcedure.class);
                    procedureClasses.put("RSSBUS.COREOPS.PSEUDOTABLEUPDATE", PseudoUpdateProcedure.class);
					procedureClasses.put("RSSBUS.COREOPS.PSEUDOTABLEDELETE", PseudoDeleteProcedure.class);

					procedureClasses.put("RSSBUS.COREOPS.EXECOPERATION", ExecOperationProcedure.class);
					procedureClasses.put("RSSBUS.COREOPS.INSTALLLICENSE", InstallLicenseProcedure.class);
                    procedureClasses.put("RSSBUS.COREOPS.CLEARMETADATACACHE", ClearMetadataCacheProcedure.class);
                    procedureClasses.put("RSSBUS.COREOPS.LISTINDEXES", ListIndexesProcedure.class);
				}
			}
		}
		
		Class match = null;
		// A name without the RSSBUS. prefix is tried with the prefix first. The bare name is tried
		// only if that finds nothing.
		if (StringUtils2.startsWith(procName, "RSSBUS.", true) == false) {
			match = findRegisteredClass("RSSBUS."+ procName);	
		}
		if (match == null) {
			match = findRegisteredClass(procName);	
		}
		
		return match;
		
	}

	/**
	 * Finds a registered class based on the procName, checking the procedure map and the
	 * built-in procedures before falling back to the loader.
	 * 
	 * @param procName stored procedure name or command name
	 * @return a class definition
	 */
	private static Class findRegisteredClass(String procName) {

		// Lookup order: the procedure map first, then the built-in table, then the loader.
		if (ProcedureMap.procedures.containsKey(procName)) {
			return ProcedureMap.procedures.get(procName);
		} else if (procedureClasses.containsKey(procName)) {
			return procedureClasses.get(procName);
		}
        // The result of the loader is returned as is when neither map has the name.
        return ProcedureLoader.load(procName);
	}
	
	@Override
	public Object getProcedureInstance(String procName) throws ProcessingException {
		// No instances are created here. Callers get the class from getProcedureClass and must
		// create it themselves.
		return null;
	}

}
