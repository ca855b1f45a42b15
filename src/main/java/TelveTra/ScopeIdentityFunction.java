/*
 * Evaluates SCOPE_IDENTITY by returning the identity column's value from the first row recorded
 * for the connection's last insert. Only a ConnectionHolder driver is consulted. Any missing
 * piece, or any failed lookup, gives null.
 */
package TelveTra;

import java.util.List;

class ScopeIdentityFunction extends BaseFunction
{
   public ScopeIdentityFunction()
   {
      super("SCOPE_IDENTITY", 12, 0, 0);
   }

   @Override
   public Object evaluate(ContextHolder context, Object[] args) throws Exception
   {
      ExecutionContext driver = context.getDriver();
      if (driver instanceof ConnectionHolder)
      {
         InsertInfo info = ((ConnectionHolder)driver).getLastInsert();
         if(info == null || StringUtils2.isNullOrEmpty(info.getTable()))
         {
            return null;
         }

         try
         {
            // Columns come from getForeignKeys for the inserted table; the first identity column
            // with a name, while rows exist, decides the result.
            ColumnInfo2[] colInfoArr = driver.getForeignKeys(info.getCatalog(), info.getSchema(), info.getTable());
            for (int i = 0; colInfoArr != null && i < colInfoArr.length; i++)
            {
               if (colInfoArr[i].isIdentity())
               {
                  String name = colInfoArr[i].getName();

                  List list = info.getRows();

                  if (list != null && list.size() > 0 && name != null)
                  {
                     TelveTra.Record rec = (TelveTra.Record)list.get(0);
                     // Record values are looked up by the lowercased column name.
                     Object res = rec.get(name.toLowerCase());

                     return res;
                  }
               }
            }
         }
         catch (Exception e)
         {
            // lookup failures yield null
            return null;
         }
      }
      return null;
   }
}
