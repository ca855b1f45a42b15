/*
 * Gives size, precision and decimal-digit values for numeric type codes, overriding TypeInfoBase.
 * getColumnSize returns fixed sizes for some codes, caps others with fields inherited from the
 * base class, and returns the given size for codes it does not list. The static block installs an
 * instance with a null connection as defaultInstance when the class loads.
 */
package TelveTra;

public class SqlTypeInfo extends TypeInfoBase
{
  static {
    defaultInstance = new SqlTypeInfo(null);
  }

  public SqlTypeInfo(ConnectionHolder conn) {
    super(conn);
  }

  @Override
  public int getColumnSize(int type, int size, boolean considerLocal) {
    switch(type)
    {
      case -6 :
        return 4;
      case -5 :
        return 20;
      // For code -2, a size of -1 means unset: binarySize is used when it is not -1, otherwise
      // 2000. The result is then capped at maxBinarySize unless that is -1. Example: size -1,
      // binarySize -1 and maxBinarySize 1000 give 1000.
      case -2 :
      {
        int paramSize = size;
        if(paramSize == -1) {
          if(binarySize != -1)
            paramSize = binarySize;
          else
            paramSize = 2000;
        }
        if((maxBinarySize != -1) && (paramSize > maxBinarySize))
          paramSize = maxBinarySize;
        return paramSize;
      }
      case 1 :
      case 12 :
      {
        // An unset size defaults to 2000, and the getMaxLength cap applies only when considerLocal
        // is true. Example: size 5000 with a max length of 4000 gives 4000 only if considerLocal
        // is true.
        int paramSize = size;
        if(paramSize == -1)
          paramSize = 2000;
        int maxLength = getMaxLength();
        if((considerLocal) && (maxLength < paramSize))
          return maxLength;
        return paramSize;
      }
      case 2 :
      case 3 :
      {
        // A configured size counts only from 0 up to the listed limit. -1, or anything above the
        // limit, gives the limit, so numericSize 50 gives 40. Codes 16, 91, 92 and 93 work the
        // same way.
        if((numericSize > - 1) && (numericSize <= 40))
          return numericSize;
        return 40;
      }
      case 4 :
        return 11;
      case 5 :
        return 6;
      case 6 :
        return 13;
      case 8 :
        return 22;
      case 16 :
      {
        if((booleanSize > - 1) && (booleanSize <= 5))
          return booleanSize;
        return 5;
      }
      case 91 :
      {
        if((dateSize > - 1) && (dateSize <= 10))
          return dateSize;
        return 10;
      }
      case 92 :
      {
        if((timeSize > - 1) && (timeSize <= 12))
          return timeSize;
        return 12;
      }
      case 93 :
      {
        if((timestampSize > - 1) && (timestampSize <= 29))
          return timestampSize;
        return 29;
      }
      default :
        // Codes not listed pass the caller's size through unchanged, including -1.
        return size;
    }
  }

  @Override
  protected int getPrecision(int type) {
    switch(type)
    {
      case -6 :
        return 3;
      case -5 :
        return 19;
      case 2 :
      case 3 :
        return 38;
      case 4 :
        return 10;
      case 5 :
        return 5;
      case 6 :
        return 7;
      case 8 :
        return 15;
      case 12 :
      case 91 :
      case 92 :
      case 93 :
        return 2000;
      case 16 :
        return 1;
      default :
        return 0;
    }
  }

  @Override
  protected int getDecimalDigits(int type) {
    switch(type)
    {
      case -6 :
      case -5 :
      case 4 :
      case 5 :
      case 16 :
      case 91 :
        return 0;
      case 2 :
      case 3 :
        return 6;
      case 92 :
        return 3;
      case 93 :
        return 3;
      default :
        return 0;
    }
  }

}
