/*
 * Runs the inherited search from a configuration file and, when Z3 reports sat, decodes the model
 * into per-cycle input and global-variable values and reports them. The decoded output feeds five
 * writers in a fixed order: inputs to stdout, inputs to a file, globals to a file, a rewritten
 * copy of a global-variable table, then inputs and globals together to stdout. Cycle headings add
 * firstCycle to each map key. Reals print with six fixed decimals and arrays as a braced,
 * comma-separated list. The two per-cycle file writers leave out the cycle keyed maxCycle.
 */
package crim.analyzer.statefinder;

import crim.analyzer.execute.SymboExecutor;
import crim.analyzer.smt.CycleOutput;
import crim.analyzer.smt.DecodeZ3Output;
import crim.analyzer.smt.DecoderOutput;
import crim.analyzer.smt.Z3OutputElement;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

public class Z3DecodeInputFinder extends Z3InputFinder {

    /**
     * Expects the configuration file path as the first argument. The elapsed time is the
     * difference of the inherited fields stepTime and startedAt.
     */
    public static void main(String args[]){
        Z3DecodeInputFinder infin = new Z3DecodeInputFinder(args[0]);
        infin.execute();
        
        System.out.println("Total search took : "+(infin.stepTime-infin.startedAt)+" ms");
    }
    
    public Z3DecodeInputFinder(String configFile){
        super(configFile);
    }
    
    @Override
    public void execute() {
        // The search must run first, since decodeZ3 reads its result through z3od. When decodeZ3
        // returns null, none of the writers below run.
        super.execute();
        DecoderOutput deou = decodeZ3();
        if (deou == null)
            return;
        printInputs(deou);
        printInputsToFile(deou);
        printGlobalVarsToFile(deou);
        printGlobalVar(deou);
        printGlobalVariablesAndInputs(deou);
        
    }
    
    /**
     * Returns null when the result is not sat; nothing is then printed or written.
     */
    private DecoderOutput decodeZ3(){
        if(z3od.isSat()){
            DecodeZ3Output dz3o = new DecodeZ3Output(z3od.getLines(), cProgram, true,false);
            DecoderOutput deou = dz3o.start();
            return deou;
        }
        return null;
    }
    
    /**
     * Merges each cycle's inputs and globals into one listing on stdout, sorted by name. The
     * globals are added second, so when a name is in both lists the global value is shown.
     */
    private void printGlobalVariablesAndInputs(DecoderOutput deou){
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.ENGLISH);
        DecimalFormat df = (DecimalFormat)nf;
        df.setMaximumFractionDigits(6);
        df.setMinimumFractionDigits(6);
        df.setGroupingUsed(false);
        
        Map<Integer, CycleOutput> cycleList = deou.getCycles();
        for(Entry<Integer, CycleOutput> cycle : cycleList.entrySet()){
            System.out.println("## Cycle "+(cycle.getKey()+firstCycle));
            Map<String, Z3OutputElement[]> sortedMap = new TreeMap<String, Z3OutputElement[]>();
            
            sortedMap.putAll(cycle.getValue().getInputList());
            sortedMap.putAll(cycle.getValue().getGlobalVarList());
            
            for(Entry<String, Z3OutputElement[]> entry : sortedMap.entrySet()){
                // Empty arrays are skipped. This also keeps the substring call below from running
                // on an empty string.
                if(entry.getValue().length==0)
                {
                    continue;
                }else if(entry.getValue().length==1){
                    //singular variable
                    System.out.print(entry.getKey());
                    System.out.print("=");
                    if(entry.getValue()[0].isIntegerType()){
                        System.out.println(entry.getValue()[0].getIntValue());
                    }else{
                        // Reals print with exactly six decimals and no grouping, so 1234.5 prints
                        // as 1234.500000.
                        System.out.println(df.format(entry.getValue()[0].getFloatValue()));
                    }
                }else{
                    System.out.print(entry.getKey());
                    System.out.print("=");
                    String arrayContent = "";
                    for(int i=0; i<entry.getValue().length;i++){
                        if(entry.getValue()[i].isIntegerType()){
                            arrayContent = arrayContent + entry.getValue()[i].getIntValue();
                        }else{
                            arrayContent = arrayContent + df.format(entry.getValue()[i].getFloatValue());
                        }
                        arrayContent = arrayContent+", ";
                    }
                    // Drops the final separator: values 1 and 2 build "1, 2, ", which is printed
                    // as {1, 2}.
                    arrayContent = arrayContent.substring(0, arrayContent.length()-2);
                    System.out.println("{"+arrayContent+"}");
                }
                
            }
        }
    }
    
    /**
     * Unlike the other printers, this one keeps the map's own order; like them, it skips empty
     * arrays.
     */
    private void printInputs(DecoderOutput deou){
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.ENGLISH);
        DecimalFormat df = (DecimalFormat)nf;
        df.setMaximumFractionDigits(6);
        df.setMinimumFractionDigits(6);
        df.setGroupingUsed(false);
        
        Map<Integer, CycleOutput> cycleList = deou.getCycles();
        for(Entry<Integer, CycleOutput> cycle : cycleList.entrySet()){
            System.out.println("## Cycle "+(cycle.getKey()+firstCycle));
            for(Entry<String, Z3OutputElement[]> entry : cycle.getValue().getInputList().entrySet()){
                if(entry.getValue().length==0)
                    continue;
                else if(entry.getValue().length==1){
                    //singular variable
                    System.out.print(entry.getKey());
                    System.out.print("=");
                    if(entry.getValue()[0].isIntegerType()){
                        System.out.println(entry.getValue()[0].getIntValue());
                    }else{
                        System.out.println(df.format(entry.getValue()[0].getFloatValue()));
                    }
                }else{
                    System.out.print(entry.getKey());
                    System.out.print("=");
                    String arrayContent = "";
                    for(int i=0; i<entry.getValue().length;i++){
                        if(entry.getValue()[i].isIntegerType()){
                            arrayContent = arrayContent + entry.getValue()[i].getIntValue();
                        }else{
                            arrayContent = arrayContent + df.format(entry.getValue()[i].getFloatValue());
                        }
                        arrayContent = arrayContent+", ";
                    }
                    arrayContent = arrayContent.substring(0, arrayContent.length()-2);
                    System.out.println("{"+arrayContent+"}");
                }
                
            }
        }
    }
    
    /**
     * Writes each cycle's inputs, sorted by name, in the same name=value form as stdout. The
     * setting is not checked for noFile, so without it FileWriter creates a file named noFile in
     * the working directory.
     */
    private void printInputsToFile(DecoderOutput deou){
        String fileName = SymboExecutor.ConfigProperties.getProperty("GeneratedInputFile", "noFile");
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(fileName))) {

            NumberFormat nf = NumberFormat.getNumberInstance(Locale.ENGLISH);
            DecimalFormat df = (DecimalFormat)nf;
            df.setMaximumFractionDigits(6);
            df.setMinimumFractionDigits(6);
            df.setGroupingUsed(false);

            Map<Integer, CycleOutput> cycleList = deou.getCycles();
            for(Entry<Integer, CycleOutput> cycle : cycleList.entrySet()){
                // The cycle keyed maxCycle is left out of the file even though printInputs showed
                // it on stdout.
                if(cycle.getKey().compareTo(maxCycle)==0)
                    continue;
                bw.write("## Cycle "+(cycle.getKey()+firstCycle)+"\n");
                
                //iterate on TreeMap so that we can print input in ascending order of its name
                Map<String, Z3OutputElement[]> sortedMap = new TreeMap<String, Z3OutputElement[]>();
                // The names are sorted here, unlike printInputs, which keeps the map's own order.
                sortedMap.putAll(cycle.getValue().getInputList());
                for(Entry<String, Z3OutputElement[]> entry : sortedMap.entrySet()){
                    if(entry.getValue().length==0)
                        continue;
                    else if(entry.getValue().length==1){
                        //singular variable
                        bw.write(entry.getKey());
                        bw.write("=");
                        if(entry.getValue()[0].isIntegerType()){
                            bw.write(""+entry.getValue()[0].getIntValue());
                        }else{
                            bw.write(""+df.format(entry.getValue()[0].getFloatValue()));
                        }
                        bw.write("\n");
                    }else{
                        bw.write(entry.getKey());
                        bw.write("=");
                        String arrayContent = "";
                        for(int i=0; i<entry.getValue().length;i++){
                            if(entry.getValue()[i].isIntegerType()){
                                arrayContent = arrayContent + entry.getValue()[i].getIntValue();
                            }else{
                                arrayContent = arrayContent + df.format(entry.getValue()[i].getFloatValue());
                            }
                            arrayContent = arrayContent+", ";
                        }
                        arrayContent = arrayContent.substring(0, arrayContent.length()-2);
                        bw.write("{"+arrayContent+"}");
                        bw.write("\n");
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Uses the same format and cycle skipping as printInputsToFile, applied to global variables.
     * Nothing is written when GeneratedGlobalVarFile is unset.
     */
    private void printGlobalVarsToFile(DecoderOutput deou){
        String fileName = SymboExecutor.ConfigProperties.getProperty("GeneratedGlobalVarFile", "noFile");
        if(fileName.compareTo("noFile")==0)
            return;
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(fileName))) {

            NumberFormat nf = NumberFormat.getNumberInstance(Locale.ENGLISH);
            DecimalFormat df = (DecimalFormat)nf;
            df.setMaximumFractionDigits(6);
            df.setMinimumFractionDigits(6);
            df.setGroupingUsed(false);

            Map<Integer, CycleOutput> cycleList = deou.getCycles();
            for(Entry<Integer, CycleOutput> cycle : cycleList.entrySet()){
                if(cycle.getKey().compareTo(maxCycle)==0)
                    continue;
                bw.write("## Cycle "+(cycle.getKey()+firstCycle)+"\n");
                
                //iterate on TreeMap so that we can print input in ascending order of its name
                Map<String, Z3OutputElement[]> sortedMap = new TreeMap<String, Z3OutputElement[]>();
                sortedMap.putAll(cycle.getValue().getGlobalVarList());
                for(Entry<String, Z3OutputElement[]> entry : sortedMap.entrySet()){
                    if(entry.getValue().length==0)
                        continue;
                    else if(entry.getValue().length==1){
                        //singular variable
                        bw.write(entry.getKey());
                        bw.write("=");
                        if(entry.getValue()[0].isIntegerType()){
                            bw.write(""+entry.getValue()[0].getIntValue());
                        }else{
                            bw.write(""+df.format(entry.getValue()[0].getFloatValue()));
                        }
                        bw.write("\n");
                    }else{
                        bw.write(entry.getKey());
                        bw.write("=");
                        String arrayContent = "";
                        for(int i=0; i<entry.getValue().length;i++){
                            if(entry.getValue()[i].isIntegerType()){
                                arrayContent = arrayContent + entry.getValue()[i].getIntValue();
                            }else{
                                arrayContent = arrayContent + df.format(entry.getValue()[i].getFloatValue());
                            }
                            arrayContent = arrayContent+", ";
                        }
                        arrayContent = arrayContent.substring(0, arrayContent.length()-2);
                        bw.write("{"+arrayContent+"}");
                        bw.write("\n");
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Copies the semicolon-separated table named by GlobalVarFile to NewGlobalVarFile. For each
     * listed global, the values are replaced with the ones decoded for the last cycle.
     */
    private void printGlobalVar(DecoderOutput deou){
    	String fileNameWrite = SymboExecutor.ConfigProperties.getProperty("NewGlobalVarFile", "noFile");
    	String fileNameRead = SymboExecutor.ConfigProperties.getProperty("GlobalVarFile", "noFile");
    	// Like the global-variable dump, this is skipped when either file is not configured.
    	if(fileNameWrite.compareTo("noFile")==0 || fileNameRead.compareTo("noFile")==0)
    		return;
    	String line;
        try (BufferedReader br = new BufferedReader(new FileReader(fileNameRead));
                BufferedWriter bw = new BufferedWriter(new FileWriter(fileNameWrite))) {

            NumberFormat nf = NumberFormat.getNumberInstance(Locale.ENGLISH);
            DecimalFormat df = (DecimalFormat)nf;
            df.setMaximumFractionDigits(6);
            df.setMinimumFractionDigits(6);
            df.setGroupingUsed(false);
            
            // The cycle keyed maxCycle-1 is taken as the last one. If no such key exists,
            // lastCycle is null, the next line throws, and the catch below ends the run.
            CycleOutput lastCycle = deou.getCycles().get(maxCycle-1);
            Map<String, Z3OutputElement[]> globalVars = lastCycle.getGlobalVarList();
            while((line=br.readLine())!=null){
            	// The first field is the variable name. String.split drops trailing empty fields,
            	// so x;a;b;c;5; yields five fields.
            	String[] splitted = line.split(";");
            	if(globalVars.containsKey(splitted[0])){

            		for(int i = 0; i < splitted.length; i++){
            				// Fields 0 to 3 are copied as they are, each followed by a semicolon.
            				if(i < 4){
            					//Write the first 4 items unchanged
            					bw.write(splitted[i]);
            					bw.write(";");
            				} else {
            					// Field i takes decoded element i-4. A line with more value fields
            					// than the decoded array has elements throws and ends the run. For
            					// example, x;a;b;c;0 with x decoded as 3 becomes x;a;b;c;3; in the
            					// output.
            					Z3OutputElement z3elem = globalVars.get(splitted[0])[i - 4];
            					if(z3elem.isIntegerType()){
            						bw.write(""+z3elem.getIntValue());
            					}else{
            						bw.write(""+df.format(z3elem.getFloatValue()));
            					}
            					bw.write(";");
            				}
            		}
            	}else{
            		// Lines whose first field is not a global of the last cycle are copied as they
            		// are, with no semicolon added.
            		bw.write(line);
            	}
            	// Every output line ends with CRLF, whatever line ending the input used.
            	bw.write("\r\n");
            }

        } catch (Exception e) {
        	System.err.println(e);
        	System.exit(-1);
        }
    }
}
