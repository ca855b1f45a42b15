package TelveTra;

/**
 * Implementation of the "DATEFROMPARTS" function.
 * 
 */
public class DateFromPartsFunction2 extends ArgumentsCommand implements ScalarFunction {

     
     /**
     * Date from Parts Function
     *
     * The DateFromParts function has three parameters: year, month and day(required parameters);
     *
     * @param args The parameters of the DateFromParts function.
     *
     * @return A date value generate by these parameters.
     *
     * @throws ProcessingException
     */
    @Override
    public String buildCommand(String[] args) throws ProcessingException {
       
        int year;
        int month;
        int day;
        
        // The bounds here allow one to three arguments, but the code below reads args[0], args[1]
        // and args[2].
        if ((args.length <1) || (args.length >3)) {
            throw FunctionMessages.formatError(StringUtils2.nameOf(this), "You must set three parameters.");
        }

        try{
           // Each part is parsed separately, so the error names the part that failed.
           year= Integer.parseInt(args[0]);
           }
           catch(Exception e){
           throw FunctionMessages.formatError(StringUtils2.nameOf(this), "Year is not a valid value.");
        }    
                    
        try{    
            month = Integer.parseInt(args[1]);

        }
        catch(Exception e){
            throw FunctionMessages.formatError(StringUtils2.nameOf(this), "Month is not a valid value.");
        }    

        try{    
          day = Integer.parseInt(args[2]);
        }
        catch(Exception e){
        throw FunctionMessages.formatError(StringUtils2.nameOf(this), "Day is not a valid value.");
        }    
        
        // Range checks on year, month and day are left to DateValue.
        DateValue result = new DateValue(year, month,day);
       
        return result.toDateString();
        
    }
        
}
