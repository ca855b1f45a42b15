/*
 * Holds one result column's metadata in protected fields that subclasses and factory code set
 * directly, and exposes them through getters. Several getters are pairs reading the same field:
 * getIndex/getOrdinal, getTable/getTableName, getName/getColumnName, getDataType/getType,
 * getLength/getColumnSize and getDescription/getRemarks. Fields not set keep their declared
 * defaults: radix 10, nullability 1, and searchable, included and visible true. Extra properties
 * sit in one flat list of alternating names and values, which getPropertyNames and
 * getPropertyValue walk two entries at a time.
 */
package TelveTra;

import java.util.ArrayList;
import java.util.List;

/**
 * The metadata of one result column: its names, the table it comes from, its SQL type and size,
 * its flags, and any further name-value properties. Subclasses fill the fields they know.
 */
public class ColumnInfo2 extends MetadataRow
{
	protected int index;

	protected String catalog;

	protected String schema;

	protected String table;

	protected String tableAlias;

	protected String name;

	protected String label;

	protected int dataType;

	protected String typeName;

	protected int length;

	protected int precision;

	protected int scale;

	protected int radix = 10;

	/** As ResultSetMetaData says it: 0 no nulls, 1 nullable, 2 unknown. */
	protected int nullability = 1;

	protected int format;

	protected int uidType;

	protected String defaultValue;

	protected String description;

	protected boolean key;

	protected boolean readOnly;

	protected boolean autoIncrement;

	protected boolean caseSensitive;

	protected boolean currency;

	protected boolean searchable = true;

	protected boolean signed;

	protected boolean identity;

	protected boolean included = true;

	protected boolean visible = true;

	protected boolean deletedFlag;

	/** Further properties as name, value, name, value... */
	protected List<String> properties = new ArrayList<String>();

	/**
	 * Leaves every field at its default, for subclasses that assign the fields themselves.
	 */
	protected ColumnInfo2()
	{
	}

	public ColumnInfo2(String name, int dataType, int length)
	{
		this.name = name;
		this.dataType = dataType;
		this.length = length;
		// Precision starts equal to length, so ColumnInfo2(name, type, 50) reports both a length
		// and a precision of 50.
		this.precision = length;
	}

	public int getIndex()
	{
		return index;
	}

	public int getOrdinal()
	{
		return index;
	}

	public String getCatalog()
	{
		return catalog;
	}

	public String getSchema()
	{
		return schema;
	}

	public String getTable()
	{
		return table;
	}

	public String getTableName()
	{
		return table;
	}

	public String getTableAlias()
	{
		return tableAlias;
	}

	public String getName()
	{
		return name;
	}

	public String getColumnName()
	{
		return name;
	}

	/** The label: the alias where the column has one, else its name. */
	public String getLabel()
	{
		// A null label means no alias, so the name stands in; getAlias returns the raw label,
		// which is null in that case.
		return label != null ? label : name;
	}

	public String getAlias()
	{
		return label;
	}

	/** The java.sql.Types code. */
	public int getDataType()
	{
		return dataType;
	}

	public int getType()
	{
		return dataType;
	}

	public String getTypeName()
	{
		return typeName;
	}

	public int getLength()
	{
		return length;
	}

	public int getColumnSize()
	{
		return length;
	}

	public int getPrecision()
	{
		return precision;
	}

	public int getScale()
	{
		return scale;
	}

	public int getRadix()
	{
		return radix;
	}

	public int getNullability()
	{
		return nullability;
	}

	public int getFormat()
	{
		return format;
	}

	public int getUidType()
	{
		return uidType;
	}

	public String getDefaultValue()
	{
		return defaultValue;
	}

	public String getDescription()
	{
		return description;
	}

	public String getRemarks()
	{
		return description;
	}

	public boolean isKey()
	{
		return key;
	}

	public boolean isReadOnly()
	{
		return readOnly;
	}

	public boolean isAutoIncrement()
	{
		return autoIncrement;
	}

	public boolean isCaseSensitive()
	{
		return caseSensitive;
	}

	public boolean isCurrency()
	{
		return currency;
	}

	public boolean isSearchable()
	{
		return searchable;
	}

	public boolean isSigned()
	{
		return signed;
	}

	public boolean isIdentity()
	{
		return identity;
	}

	public boolean isIncluded()
	{
		return included;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public boolean isDeletedFlag()
	{
		return deletedFlag;
	}

	/**
	 * Hands out the field itself rather than a copy, so changes made through the returned list
	 * change this column's properties.
	 */
	public List<String> getProperties()
	{
		return properties;
	}

	public String[] getPropertyNames()
	{
		// Integer division drops an unpaired last entry: with five entries there are two names,
		// taken from positions 0 and 2.
		String[] names = new String[properties.size() / 2];
		for (int i = 0; i < names.length; i++)
		{
			names[i] = properties.get(i * 2);
		}
		return names;
	}

	/** The value of a property, names compared ignoring case; null where it is not set. */
	public String getPropertyValue(String propertyName)
	{
		// The i + 1 bound stops before a trailing name that has no value after it; with duplicate
		// names, the first match wins.
		for (int i = 0; i + 1 < properties.size(); i += 2)
		{
			if (properties.get(i).equalsIgnoreCase(propertyName))
			{
				return properties.get(i + 1);
			}
		}
		return null;
	}

	public String getProperty(String propertyName)
	{
		return getPropertyValue(propertyName);
	}
}
