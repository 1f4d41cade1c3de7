/*
 * Parses one line of a Z3 model, a define-fun with a name, an Int or Real sort and a value, into a
 * named number, or builds such a number directly from a name, a type word and a value. Names are
 * read either as name-index-i&step for one array cell or as name&step for a plain variable, which
 * fills the index and the global step number. Names containing z3name are left at the defaults. A
 * decoded element prints as name=value or name[i]=value, sorts by its printed name, and can look
 * up the cycle in which its step changed it.
 */
package crim.analyzer.smt;

import crim.analyzer.SearchAlgo.SMTModified;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

public class Z3OutputElement implements Comparable<Z3OutputElement>{
    // (define-fun unitDelay1_x () Real
    // (/ 7053169.0 8000000.0))
    // (define-fun .bloop_count () Int
    private String line = "";
    private boolean array = false;
    /**
     * Stays -1 unless canDecodeAsArray parses an index; getIndex reports -1 as null.
     */
    private int index = -1;
    private String variableOrArrayName = "";
    private boolean integerType = true;
    private int intValue = 0;
    private float floatValue = 0;
    /**
     * Taken from the part after the ampersand in the Z3 name; it stays -1 for elements built from
     * a name, type and value. getCycle matches it against step ids.
     */
    private int globalStepNumber = -1;
    private boolean cutAtSix = false;

    /**
     * Decoding runs at once and reads name, sort and value from this one string, so the line must
     * hold the whole definition. A missing name or type, an unknown sort or an undecodable name
     * ends the process with exit code 1, while a bad number throws NumberFormatException.
     */
    public Z3OutputElement(String line, boolean cutAtSix){
        this.line = line;
        this.cutAtSix = cutAtSix;
        decode();
    }
    
    /**
     * The type word is compared case-sensitively with "int". Only "int" keeps value.intValue();
     * every other word, "Int" included, stores a float. No index or step number is set.
     */
    public Z3OutputElement(String name, String type, Number value){
        variableOrArrayName = name;
        if(type.compareTo("int")==0){
            integerType = true;
            intValue = value.intValue();
        }
        else{
            integerType = false;
            floatValue = value.floatValue();
        }
    }
    
    public int getGlobalStepNumber(){
        return globalStepNumber;
    }
    
    /**
     * Integers print as-is; floats use English digits with no grouping, and exactly six decimals
     * when cutAtSix is set, so 0.5 becomes "0.500000"; otherwise every digit of the float's
     * shortest decimal form, so 0.000125 stays "0.000125".
     */
    public String formattedOutput(){
        StringBuffer rep = new StringBuffer();
        rep.append(variableOrArrayName);
        if(array){
            rep.append("["+index+"]");
        }
        rep.append("=");
        if(integerType){
            rep.append(intValue);
        }
        else{
            NumberFormat nf = NumberFormat.getNumberInstance(Locale.ENGLISH);
            DecimalFormat df = (DecimalFormat)nf;
            df.setGroupingUsed(false);
            if(cutAtSix){
                df.setMaximumFractionDigits(6);
                df.setMinimumFractionDigits(6);
                rep.append(df.format(floatValue));
            }else{
                df.setMaximumFractionDigits(340);
                // Widening the float straight to double would print binary noise, with 0.1f giving
                // 0.10000000149011612. Going through Float.toString first yields 0.1, and 340
                // fraction digits let every digit of that double through.
                rep.append(df.format(Double.parseDouble(Float.toString(floatValue))));
            }
        }

        return rep.toString();
    }
    
    public String formattedName(){
        StringBuffer rep = new StringBuffer();
        rep.append(variableOrArrayName);
        if(array){
            rep.append("["+index+"]");
        }
        return rep.toString();
    }
    
    /**
     * Accepts exactly three dash-separated parts: a name, the word index in any case, and
     * index&step. For example, buf-index-2&7 gives name buf, index 2 and step 7. It writes
     * variableOrArrayName before it can fail, so on false canDecodeAsVariable must overwrite it.
     */
    private boolean canDecodeAsArray(String arrayNameSMT){
        String indexNumbers = "";
        StringTokenizer st = new StringTokenizer(arrayNameSMT, "-");
        if(st.hasMoreElements()){
            variableOrArrayName = st.nextToken();
            if(st.hasMoreElements()){
                String isArray = st.nextToken();
                if("index".equalsIgnoreCase(isArray)){
                    if(st.hasMoreElements()){
                        indexNumbers = st.nextToken();
                        if(st.hasMoreElements()){
                            return false;
                        }
                        
                        
                        
                        StringTokenizer st2 = new StringTokenizer(indexNumbers, "&");
                        if(st2.hasMoreElements()){
                            String indexRead = st2.nextToken();
                            index = Integer.parseInt(indexRead);
                            if(st2.hasMoreElements()){
                                String globalStepNumberRead = st2.nextToken();
                                globalStepNumber = Integer.parseInt(globalStepNumberRead);
                                array = true;
                                return true;
                            }else{
                                return false;
                            }
                        }else{
                            return false;
                        }
                    }else{
                        return false;
                    }
                }else{
                    return false;
                }
            }else{
                return false;
            }
        }else{
            return false;
        }        
    }
    
    /**
     * The text before the first ampersand becomes the name and the next part the step, so x&5
     * gives x and 5. A name without an ampersand fails.
     */
    private boolean canDecodeAsVariable(String arrayNameSMT){
        StringTokenizer st = new StringTokenizer(arrayNameSMT, "&");
        if(st.hasMoreElements()){
            variableOrArrayName = st.nextToken();
            if(st.hasMoreElements()){
                String globalStepNumberRead = st.nextToken();
                globalStepNumber = Integer.parseInt(globalStepNumberRead);
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }

    /**
     * Sort words match in any case; any other sort prints a message and exits with code 1.
     */
    private void decodeType(String smtType){
        if("Real".equalsIgnoreCase(smtType)){
            integerType = false;
            return;
        }else if("Int".equalsIgnoreCase(smtType)){
            integerType = true;
            return;
        }else{
            System.out.println("Unknown type in SMT results: "+smtType);
            System.exit(1);
        }
    }
    
    private void decodeIntValue(String smtValue){
        intValue = Integer.parseInt(smtValue);
    }
    
    /**
     * Expects a numerator and a denominator separated by whitespace and stores their quotient in
     * float precision. For example, 7053169.0 and 8000000.0 give about 0.881646.
     */
    private void decodeFloatValue(String smtValue){
    	String float2 = "";
        String float1="";
        StringTokenizer st = new StringTokenizer(smtValue);
        if(st.hasMoreElements()){
            float1 = st.nextToken();
            float f1 = Float.parseFloat(float1);
            if(st.hasMoreElements()){
                float2 = st.nextToken();
                float f2 = Float.parseFloat(float2);
                floatValue = f1/f2;
            }
            else{
                System.out.println("Cannot decode this Real: "+float1+" "+float2);
                System.out.println("Maybe no /(// present?");
                System.exit(1);                        
            }
        }
        else{
            System.out.println("Cannot decode this Real: "+float1+" "+float2);
            System.out.println("Maybe no /(// present?");
            System.exit(1);                        
        }
    }
    
    private void decode(){
        // input example: (define-fun unitDelay1_x () Real
        // input example: (define-fun .bloop_count () Int
        // input example: (define-fun a -3 ) forma o que dá errado
        StringTokenizer st = new StringTokenizer(line, " ()/", false);
        st.nextToken(); //ignoring first token: define-fun
        if(st.hasMoreElements()){
            String name = st.nextToken();
            if(name.contains("z3name")){
                //is auxiliary variable: ignore
            	return;
            }else{
                // The array form must be tried first. Otherwise a-index-2&7 would pass
                // canDecodeAsVariable with the name a-index-2 and step 7.
                if(canDecodeAsArray(name))
                {
                    array = true;
                }else if(canDecodeAsVariable(name))
                {
                    array = false;
                }else{
                    System.out.println("Cannot decode: "+line);
                    System.exit(1);
                }

                if(st.hasMoreElements()){
                    String type = st.nextToken();
                    decodeType(type);
                }else{
                    System.out.println("Cannot decode: "+line);
                    System.exit(1);
                }
            }
        }else{
            System.out.println("Cannot decode: "+line);
            System.exit(1);
        }
        
        String value = st.nextToken();
        if("-".equalsIgnoreCase(value)){
            //value is a negative number: join - with number to have an int
            value = value + st.nextToken();
        }
        if(integerType){
            decodeIntValue(value);
            return;
        }else{
            //real type, separate numerator and denominator
            if(st.hasMoreElements()){
                // This token is the denominator of (/ n d). A negative real such as (- (/ 1.0
                // 2.0)) tokenizes to -, 1.0, 2.0, so the sign has already joined the numerator and
                // the quotient is -0.5.
                String nextFloat = st.nextToken();
                if("-".equalsIgnoreCase(nextFloat)){
                    nextFloat = nextFloat + st.nextToken();
                }
                String floatValue = value+" "+nextFloat;
                decodeFloatValue(floatValue);
            }
            else{
                // A real written as a plain decimal has no denominator token and is parsed as it
                // stands.
                floatValue = Float.parseFloat(value);
            }
            return;
        }
    }

    public String getLine() {
        return line;
    }

    public boolean isArray() {
        return array;
    }

    public Integer getIndex() {
        if (index != -1)
            return index;
        else
            return null;
    }

    public String getVariableOrArrayName() {
        return variableOrArrayName;
    }

    public boolean isIntegerType() {
        return integerType;
    }

    public int getIntValue() {
        return intValue;
    }

    public float getFloatValue() {
        return floatValue;
    }

    /**
     * This is string order on the printed name, so a[10] sorts before a[2]. The order is not
     * numeric by index.
     */
    @Override
    public int compareTo(Z3OutputElement arg0) {
        return this.formattedName().compareTo(arg0.formattedName());
    }

    /**
     * Scans each cycle's list for an entry whose step id equals this element's step and whose name
     * matches, and returns that cycle key. If several match, the first in the map's iteration
     * order wins; if none does, it returns -1.
     */
    public int getCycle(Map<Integer, List<SMTModified>> modified  ) {
    	for(Integer cycle : modified.keySet()){
     	   for(SMTModified t : modified.get(cycle)){
     		   if(t.getStepId()==globalStepNumber)
     		   {
     			   if(this.getIndex()!=null)
     			   {
     				   // Array cells match the name rebuilt as name-index-i, ignoring case, for
     				   // example buf-index-2.
     				   if(t.getVariableName().equalsIgnoreCase(this.getVariableOrArrayName()+ "-index-"+this.getIndex()))
           				return cycle;
     			   }else
     			   {
     				   if(t.getVariableName().equalsIgnoreCase(this.getVariableOrArrayName())){
                                    if("UnitDelay_DSTATE_mw".equalsIgnoreCase(t.getVariableName()))
                                    {
                                        System.out.println("UnitDelay_DSTATE_mw at step "+t.getStepId()+" is actually at cycle "+cycle);
                                    }
                                        return cycle;
                                    }
     			   }
     		   }
     	   }
        }
        return -1;
    }
}
