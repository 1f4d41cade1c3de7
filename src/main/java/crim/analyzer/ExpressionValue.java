package crim.analyzer;

import java.io.Serializable;

/**
 * 
 * Represent the value of an expression. This object is used by the
 *         symbolic Interpreter.
 */
public class ExpressionValue implements Serializable {

    private static final long serialVersionUID = 1L;
    Number numberValue;
    Boolean boolValue;
    TreeNode nodeValue;
    CycleArray arrayValue;

    /**
     * Equivalent to new ExpressionValue(value,null,null,null)
     * @param value
     */
    public ExpressionValue(Number value) {
        // Each single-value constructor clears every field and then sets one, so exactly one field
        // holds the value. Only the four-argument constructor can set more than one.
        numberValue = null;
        boolValue = null;
        nodeValue = null;
        arrayValue = null;
        numberValue = value;
    }

    /**
     * Equivalent to new ExpressionValue(null,value,null,null)
     * @param value
     */
    public ExpressionValue(Boolean value) {
        numberValue = null;
        boolValue = null;
        nodeValue = null;
        arrayValue = null;
        boolValue = value;
    }

    /**
     * Equivalent to new ExpressionValue(null,null,value,null)
     * @param value
     */
    public ExpressionValue(TreeNode value) {
        numberValue = null;
        boolValue = null;
        nodeValue = null;
        arrayValue = null;
        nodeValue = value;
    }

    /**
     *  Creates an ExpressionValue depending which arguments are not null.
     */
    public ExpressionValue(Number numberValue, Boolean boolValue,
            TreeNode nodeValue, CycleArray arrayValue) {
        this.numberValue = numberValue;
        this.boolValue = boolValue;
        this.nodeValue = nodeValue;
        this.arrayValue = arrayValue;
    }
    

    /**
     * Equivalent to new ExpressionValue(null,null,null,array)
     * @param array
     */
    public ExpressionValue(CycleArray array) {
        numberValue = null;
        boolValue = null;
        nodeValue = null;
        arrayValue = null;
        arrayValue = array;
    }

    
    /**
     * 
     * @return the number of this ExpressionValue (integer or float).
     */
    public Number getNumberValue() {
        // This cast accepts only Integer or Float. Any other Number subtype throws
        // ClassCastException.
        if (numberValue != null) {
            if (isInteger())
                return (Integer) numberValue;
            else
                return (Float) numberValue;
        }
        // A boolean reads as a number: true gives 1 and false gives 0.
        if (boolValue != null) {
            if (boolValue)
                return 1;
            else
                return 0;
        }
        // A symbolic or array-only value reaches this point, and the process exits with status 1.
        // The null return is never reached.
        System.err
                .println("Number value is NULL in ExpressionValue.getNumberValue()");
        System.exit(1);
        return null;
    }

    /**
     * 
     * @return the boolean value of this ExpressionValue or the boolean
     *         equivalent of the computed ExpressionValue.
     */
    public Boolean getBoolValue() {
        if (boolValue != null)
            return boolValue;
        else {
            if (numberValue != null) {
                // Any nonzero number counts as true, such as 0.0001. NaN also counts as true,
                // because NaN != 0.0F.
                if (numberValue.floatValue() != 0.0F)
                    return true;
                else
                    return false;
            } else {
                System.err
                        .println("Expression value is symbolic in ExpressionValue.getBoolValue() !");
                System.exit(1);
                return null;
            }
        }

    }

    /**
     * @return the TreeNode of this expressionvalue
     */
    public TreeNode getSymbolicValue() {
        return nodeValue;
    }
    
    /**
     * @return the CycleArray of this expressionvalue
     */
    public CycleArray getArrayValue() {
        return arrayValue;
    }

    /**
     * 
     * @return true if this ExpressionValue is represented as a TreeNode.
     */
    public boolean isSymbolic() {
        // Only a TreeNode makes a value symbolic. An array-only value counts as concrete.
        if (nodeValue != null)
            return true;
        else
            return false;
    }

    /**
     * 
     * @return true if this ExpressionValue is not represented as a
     *         TreeNode.
     */
    public boolean isConcrete() {
        return !isSymbolic();
    }

    /**
     * 
     * @return true if the underlying value is an integer, false
     *         otherwise. Note that using this object, it is not possible
     *         to have an "integer" bool value. (i.e. 1 <-> true, 0 ->
     *         false)
     */
    public boolean isInteger() {
        // A boolean is never an integer here, even though getNumberValue maps it to 1 or 0.
        if (numberValue instanceof Integer)
            return true;
        else
            return false;
    }

    /**
     * 
     * @return true if the underlying value is a float, false otherwise.
     */
    public boolean isFloat() {
        if (numberValue instanceof Float)
            return true;
        else
            return false;
    }

    /**
     * 
     * @return true if the underlying value is a boolean, false
     *         otherwise.
     */
    public boolean isBool() {
        if (boolValue != null)
            return true;
        else
            return false;
    }

    /**
     * 
     * @return a Yices representation of the underlying value
     */
    public String toStringYices() {
        // Numbers are passed through TreeNode.checkFloat before being printed for Yices. An
        // array-only value falls through to the message below.
        if (numberValue != null)
            return TreeNode.checkFloat(numberValue).toString();
        if (boolValue != null)
            return boolValue + "";
        if (nodeValue != null)
            return nodeValue.toStringForYices() + "";
        return "ExpressionValue is null (should not happen)";
    }

    /**
     * 
     * @return a String representation of the underlying value
     */
    public String toString() {
        if (numberValue != null)
            return numberValue.toString();
        if (boolValue != null)
            return boolValue + "";
        if (nodeValue != null)
            return nodeValue.toString() + "";
        return "ExpressionValue is null (should not happen)";
    }

    // OVERRIDEN METHODS

    public ExpressionValue clone() {
        // The node or array is cloned, and the number and boolean are shared because they are
        // immutable. If both node and array are set, the array is dropped.
        if (nodeValue != null)
            return new ExpressionValue(numberValue, boolValue,
                    nodeValue.clone(),null);
        else if(arrayValue!=null)
           return new ExpressionValue(numberValue, boolValue,null,
                   arrayValue.clone());
        else
            return new ExpressionValue(numberValue,boolValue,null,null);
    }

    // OPERATIONS

    private void checkConcrete(ExpressionValue otherExpVal) {
        // A null argument means a unary check on this value only. Symbolic or boolean operands end
        // the process with status 0.
        if (otherExpVal == null) {
            if (isSymbolic() || isBool()) {
                System.err.println("Only add concreteValues");
                System.exit(0);
            }
        } else {
            // An array-only operand passes this check. It then exits in getNumberValue.
            if (isSymbolic() || otherExpVal.isSymbolic() || isBool()
                    || otherExpVal.isBool()) {
                System.err.println("Only add concreteValues");
                System.exit(0);
            }
        }
    }

    public Number addition(ExpressionValue otherExpVal) {
        checkConcrete(otherExpVal);
        // Integer arithmetic is used unless either side is a Float. In that case both sides are
        // widened to float, for example 1 + 2.5f gives 3.5f.
        if (!isFloat() && !(otherExpVal.isFloat()))
            return new Integer(getNumberValue().intValue()
                    + otherExpVal.getNumberValue().intValue());
        else
            return new Float(getNumberValue().floatValue()
                    + otherExpVal.getNumberValue().floatValue());
    }

    public Number division(ExpressionValue otherExpVal) {
        checkConcrete(otherExpVal);
        // Integer division truncates toward zero: 7/2 is 3 and -7/2 is -3. An integer divisor of 0
        // throws ArithmeticException, while a float divisor of 0 yields Infinity or NaN.
        if (!isFloat() && !(otherExpVal.isFloat()))
            return new Integer(getNumberValue().intValue()
                    / otherExpVal.getNumberValue().intValue());
        else
            return new Float(getNumberValue().floatValue()
                    / otherExpVal.getNumberValue().floatValue());
    }

    public Number modulo(ExpressionValue otherExpVal) {
        checkConcrete(otherExpVal);
        // The integer remainder takes the sign of the dividend: -7 % 3 is -1.
        if (!isFloat() && !(otherExpVal.isFloat()))
            return new Integer(getNumberValue().intValue()
                    % otherExpVal.getNumberValue().intValue());
        else
            return new Float(getNumberValue().floatValue()
                    % otherExpVal.getNumberValue().floatValue());
    }

    public Number multiplication(ExpressionValue otherExpVal) {
        checkConcrete(otherExpVal);
        // Integer products wrap on overflow: 65536 * 65536 gives 0.
        if (!isFloat() && !(otherExpVal.isFloat()))
            return new Integer(getNumberValue().intValue()
                    * otherExpVal.getNumberValue().intValue());
        else
            return new Float(getNumberValue().floatValue()
                    * otherExpVal.getNumberValue().floatValue());
    }

    public Number substraction(ExpressionValue otherExpVal) {
        checkConcrete(otherExpVal);
        if (!isFloat() && !(otherExpVal.isFloat()))
            return new Integer(getNumberValue().intValue()
                    - otherExpVal.getNumberValue().intValue());
        else
            return new Float(getNumberValue().floatValue()
                    - otherExpVal.getNumberValue().floatValue());
    }

    /**
     * Negating Integer.MIN_VALUE wraps back to Integer.MIN_VALUE.
     */
    public Number unaryMinus() {
        checkConcrete(null);
        if (isFloat())
            return new Float(-getNumberValue().floatValue());
        else
            return new Integer(-getNumberValue().intValue());
    }
    
    
    public Type getType(){
        // The float check comes before the node check. Booleans, integers and array-only values
        // all report INT.
        if (isFloat())
            return Type.FLOAT;
        if(nodeValue!=null)
            return nodeValue.getType();
        return Type.INT;
    }
}
