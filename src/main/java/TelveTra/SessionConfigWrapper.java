/*
 * Creates an SshSession preset with default settings and relays catalog callbacks to an optional
 * CatalogWriter. The session is constructed with this wrapper, which implements CatalogEvents, as
 * its first argument. Each callback here passes its arguments on to the listener in the same
 * order, and with no listener every callback is a no-op. getProperty reads settings back from the
 * session and turns ChecksumException into RuntimeWrapperException.
 */
package TelveTra;

public class SessionConfigWrapper implements CatalogEvents {

    private CatalogWriter listener = null;
    private SshSession session = null;

    /**
     * Both shorter constructors chain down to the three-argument one, passing null for the missing
     * listener and parent.
     */
    public SessionConfigWrapper() {
        this(null);
    }

    public SessionConfigWrapper(CatalogWriter listener) {
        this(listener, null);
    }
    
    /**
     * A null parent makes the wrapper itself the parent handed to SshSession.
     */
    public SessionConfigWrapper(CatalogWriter listener, Object parent) {
        this.listener = listener;
        try {
            session = new SshSession(this, parent == null ? this : parent);
            // flag raised while the defaults are applied
            session.configuring = true;
            // These defaults are applied while configuring is true: disabled, authentication by
            // password or public key, timeout 60, empty host and user, port 22 (the standard SSH
            // port), and compression either off or zlib.
            session.setEnabled(false);
            session.setAuthMethods("password,publickey");
            session.setTimeout(60);
            session.setHost("");
            ((SshSessionBase) session).setPort(22);
            session.setUser("");
            session.setCompressionAlgorithms("none,zlib");
            // Each algorithm list is a single comma-separated string. A ChecksumException from any
            // setter is dropped and leaves the later defaults unapplied, and configuring is
            // cleared afterward regardless.
            session.setEncryptionAlgorithms("aes256-ctr,aes192-ctr,aes128-ctr,aes256-cbc,aes192-cbc,aes128-cbc,3des-ctr,3des-cbc,blowfish-cbc,arcfour256,arcfour128,arcfour,cast128-cbc,aes256-gcm@openssh.com,aes128-gcm@openssh.com,chacha20-poly1305@openssh.com");
        } catch (ChecksumException e) {
            
        }
        session.configuring = false;
    }

    public String getProperty(String key) {
        try {
            // No throws clause is declared, so RuntimeWrapperException must be unchecked, and
            // callers need not handle ChecksumException.
            return session.config(key);
        } catch (ChecksumException e) {
            throw new RuntimeWrapperException(e);
        }
    }

    @Override
    public void writeProcedure(String typeRefName, int paramCount,
            String funcName, int[] paramTypeBuffer, String[] paramNames, String[] paramTypes, String[] paramExprs) {
        // Arrays are handed over as the same objects, not copies, so the listener sees any later
        // change the caller makes to them.
        if (listener != null) {
            listener.writeProcedure(typeRefName, paramCount, funcName, paramTypeBuffer, paramNames, paramTypes, paramExprs);
        }
    }

    @Override
    public void writeStatus(String desc, int columnType, boolean[] flags) {
        if (listener != null) {
            // The flags array reaches the listener as the caller's own array.
            listener.writeStatus(desc, columnType, flags);
        }
    }

    @Override
    public void writeTable(String schemaName, String namePath, String databaseName, int refTableType,
            long objectId, String tblTypeName, String tableType,
            int validation, long minimum, long maximum, long step, int colCnt, int eventCnt,
            String tableName, boolean visibility, int[] keyIndicies) {
        // The sixteen table arguments pass straight through in declared order. writeTableOptions
        // has the identical parameter list and forwards the same way.
        if (listener != null) {
            listener.writeTable(schemaName, namePath, databaseName,
                    refTableType, objectId, tblTypeName, tableType,
                    validation, minimum, maximum, step, colCnt, eventCnt,
                    tableName, visibility, keyIndicies);
        }
    }

    @Override
    public void writeIndexKeys(String schemaName, String namePath, String typeName, boolean visibility, int[] keyIndicies) {
        if (listener != null) {
            // Index keys go to the listener only when one exists, and keyIndicies is neither
            // checked nor copied.
            listener.writeIndexKeys(schemaName, namePath, typeName, visibility, keyIndicies);
        }
    }

    @Override
    public void writeForeignKeys(String databaseName, String schemaName, String tblTypeName,
            boolean observability, int[] memberIndicies) {
        // Foreign key details are relayed without validation, so null names or arrays reach the
        // listener as given.
        if (listener != null) {
            listener.writeForeignKeys(databaseName, schemaName, tblTypeName,
                    observability, memberIndicies);
        }
    }

    @Override
    public void writeTypeRef(String dateNameRef, int colType, String tblTypeName) {
        if (listener != null) {
            // writeTypeRef and writeTypeName share one shape, and each forwards to the matching
            // listener method rather than to the other.
            listener.writeTypeRef(dateNameRef, colType, tblTypeName);
        }
    }

    @Override
    public void writeTypeName(String dateName, int dataType, String tblTypeName) {
        if (listener != null) {
            listener.writeTypeName(dateName, dataType, tblTypeName);
        }
    }

    @Override
    public void writeView(String databaseName, String schemaName, String tblTypeName,
            String viewDef, int[] properties) {
        // viewDef and properties are passed on untouched, whatever their size.
        if (listener != null) {
            listener.writeView(databaseName, schemaName, tblTypeName,
                    viewDef, properties);
        }
    }

    @Override
    public void writeColumn(String schemaName, String namePath, String typeName,
            int colType, int indexId, int nullProbability,
            long length, String defaultValue, String collation,
            int scale, long minimum, long maximum, long step, int precision, int flags,
            String referenceTblName, String[] members, boolean nullable, int[] properties) {
        // All nineteen column arguments keep their positions. Reordering parameters here without
        // changing CatalogWriter would silently swap same-typed values such as minimum, maximum
        // and step.
        if (listener != null) {
            listener.writeColumn(schemaName, namePath, typeName, colType, indexId,
                    nullProbability, length, defaultValue, collation, scale,
                    minimum, maximum, step, precision, flags,
                    referenceTblName, members, nullable, properties);
        }
    }

    @Override
    public void writeSequence(String dataBase, String schemaName, String tblTypeName,
            long validation, int maximum,
            int[] nullableColIndicies) {
        // Sequence data is forwarded as is, and with a null listener the call has no effect.
        if (listener != null) {
            listener.writeSequence(dataBase, schemaName, tblTypeName,
                    validation, maximum, nullableColIndicies);
        }
    }

    @Override
    public void writeConstraint(String dataBase, String namePath, String typeName,
            boolean probability, int[] flag) {
        // Constraint flags reach the listener as the caller's own array.
        if (listener != null) {
            listener.writeConstraint(dataBase, namePath, typeName,
                    probability, flag);
        }
    }

    @Override
    public void writeTrigger(String databaseName, String name, String flags, String eventName, int indexId, boolean flag, int[] defProps) {
        // Trigger details are relayed in the same order they arrive.
        if (listener != null) {
            listener.writeTrigger(databaseName, name, flags, eventName, indexId, flag, defProps);
        }
    }

    @Override
    public void writeIndex(String databaseName, String schemaName, String tblTypeName, long nullProbability, boolean flag, int[] flagBuffer) {
        // Index details, including flagBuffer, reach the listener unchanged.
        if (listener != null) {
            listener.writeIndex(databaseName, schemaName, tblTypeName, nullProbability, flag, flagBuffer);
        }
    }

    @Override
    public void writeStatistics(String databaseName, String dataBase, String columnName, int distribution,
            int[] nullFractions, long[] avgWidths,
            String[] uncommonVals, String[] commonVals,
            int[] commonValFrequencies, long[] distinctValCounts,
            long[] highRanges, long[] lowRanges,
            int[] nullOccurrence, int[] distinctivity,
            String[] roleRef, int[] nonNullOccurrence) {
        // All sixteen statistics arguments are passed through by position, and nothing here checks
        // array lengths.
        if (listener != null) {
            listener.writeStatistics(
                    databaseName, dataBase, columnName,
                    distribution, nullFractions, avgWidths,
                    uncommonVals, commonVals, commonValFrequencies,
                    distinctValCounts, highRanges, lowRanges,
                    nullOccurrence, distinctivity, roleRef,
                    nonNullOccurrence);
        }
    }

    @Override
    public void writeComment(String colType, int message, String engineWriter, String objName) {
        // Comment events are forwarded only while a listener is set.
        if (listener != null) {
            listener.writeComment(colType, message, engineWriter, objName);
        }
    }

    @Override
    public void writePrivileges(String schemaName, String namePath, String typeName,
            int nameType, String[] schemaNames, int[] priv) {
        // Privilege names and codes reach the listener as the same arrays.
        if (listener != null) {
            listener.writePrivileges(schemaName, namePath, typeName, nameType, schemaNames, priv);
        }
    }

    @Override
    public void writeTableOptions(String schemaName, String namePath, String databaseName, int refTableType,
            long objectId, String tblTypeName, String tableType,
            int validation, long minimum, long maximum, long step, int colCnt, int eventCnt,
            String tableName, boolean visibility, int[] keyBuffer) {
        // Matches writeTable argument for argument, but calls the listener's writeTableOptions.
        if (listener != null) {
            listener.writeTableOptions(
                    schemaName, namePath, databaseName,
                    refTableType, objectId, tblTypeName, tableType,
                    validation, minimum, maximum, step,
                    colCnt, eventCnt, tableName,
                    visibility, keyBuffer);
        }
    }

    @Override
    public void writeSchemaName(String schemaName, String ownerName) {
        // Schema and owner names are relayed unchanged.
        if (listener != null) {
            listener.writeSchemaName(schemaName, ownerName);
        }
    }

    @Override
    public void writeFunction(String schemaName, String namePath, String typeName, String className, String typeDesc,
            boolean[] paramTypes, boolean[] defParamGuesses, String[] paramNameSetMin, String[] paramNameComp,
            String procedureName) {
        // The ten function arguments, including both boolean arrays, go through in order, and
        // nothing is returned or recorded here.
        if (listener != null) {
            listener.writeFunction(schemaName, namePath, typeName,
                    className, typeDesc, paramTypes, defParamGuesses,
                    paramNameSetMin, paramNameComp, procedureName);
        }
    }


}
