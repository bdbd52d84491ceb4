package oracle.xdo.common.scalable.xpath;

import static oracle.xdo.common.scalable.xpath.XPathParserConstants.*;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.scalable.ScalableContext;
import oracle.xdo.common.scalable.Utils;
import oracle.xdo.common.scalable.dom.SDColumn;
import oracle.xdo.common.scalable.dom.SDCursor;
import oracle.xdo.common.scalable.dom.SDDocument;
import oracle.xdo.common.scalable.dom.SDLocation;
import oracle.xdo.common.scalable.dom.SDTable;
import oracle.xdo.common.scalable.xpath.comp.CompElement;
import oracle.xdo.common.scalable.xpath.comp.CompExprPath;
import oracle.xdo.common.scalable.xpath.comp.CompExternFunc;
import oracle.xdo.common.scalable.xpath.comp.CompFunc;
import oracle.xdo.common.scalable.xpath.comp.CompName;
import oracle.xdo.common.scalable.xpath.comp.CompNodeType;
import oracle.xdo.common.scalable.xpath.comp.CompNumValue;
import oracle.xdo.common.scalable.xpath.comp.CompObj;
import oracle.xdo.common.scalable.xpath.comp.CompOper;
import oracle.xdo.common.scalable.xpath.comp.CompPI;
import oracle.xdo.common.scalable.xpath.comp.CompPath;
import oracle.xdo.common.scalable.xpath.comp.CompStep;
import oracle.xdo.common.scalable.xpath.comp.CompStrValue;
import oracle.xdo.common.scalable.xpath.comp.CompVariable;

/**
 * This class is XPath Compiler.
 * This class creates CompObj objects from XPath string.
 *
 */
public class XPathEngine implements Compiler {
    
    // Object Type
    public enum ObjType {
        OT_STR,     // String
        OT_NUM,     // Number
        OT_BOOL,    // Boolean
        OT_NODE,    // Node. A node has a type.
        OT_NODESET, // List of Nodes
        OT_ANY,     // Don't care
    }

    // Error messages and warning messages
    private ArrayList<String> mErrMsgs = new ArrayList<String> (8);
    private ArrayList<String> mWrnMsgs = new ArrayList<String> (8);
    NumericCalc mNumCalc;
    SDDocument mDoc;
    XPathParser mXPParser;

    boolean mToPrint = false;

    public XPathEngine(SDDocument doc, NumericCalc.CalcOption cOption) {
        mXPParser = new XPathParser(new StringReader("0"));
        mXPParser.setCompiler(this);
        mDoc = doc;
        mNumCalc = new NumericCalc(cOption);
    }

    public SDDocument getDocument() {
        return mDoc;
    }

/*********************************************************************************
 * Override Compiler methods
 *********************************************************************************/

    /**
     * This is called when the XPath parser reads a QName.
     * @param prefix     the prefix, null if none
     * @param localName  the local name
     * @return  an instance of CompName
     **/
   public Object qname(String prefix, String localName) {
       CompName co = new CompName(prefix, localName);
       println(co.toString());
       return co;
   }

    /**
     * This is called when the XPath parser reads a location path syntax.
     *    LocationPath: RelativeLocationPath | AbsoluteLocationPath
     *    AbsoluteLocationPath: '/' RelativeLocationPath?
     *    RelativeLocationPath: Step | RelativeLocationPath '/' Step
     * @param isAbsolute  is this absolute location path?
     * @param steps       array of step
     */   
   public Object locationPath(boolean isAbsolute, Object[] steps) {
       CompPath co = new CompPath(isAbsolute, steps);
       println(co.toString());
       return co;
   }
   
    /**
     * This is called when XPath parser reading the node test:
     *   '*', 
     *   NCName ':' '*'
     *   QName
     * @param name        Either String or CompName
     * @return  an instance of CompElement, or the given name if no matching column is found
     */
    public Object nodeNameTest(Object name) {
        Object result = name;  // String or CompName
        String s = "NNTest{" + name + "}";
        if(name instanceof CompName){
            CompName cname = (CompName) name;
            try{
                if("*".equals(cname.getName())){
                    result = new CompElement(cname.getName(), null);
                } else {
                    SDColumn[] cols = mDoc.findColumns(cname.getName(), null);
                    if(cols != null && cols.length > 0){
                        result = new CompElement(cname.getName(), null);
                    }
                }
            } catch (Exception e){
                Logger.log (this, e);
            }
        }
        println(s);
        return result;
    }

    /**
     * This is called when the XPath parser reads a processing-instruction-test.
     * Processing-instruction-test has the following syntax:
     *    'processing-instruction' '(' (Name | StringLiteral) ')'
     * @param instruction   Name or StringLiteral
     * @return an instance of CompPI
     */
    public Object processingInstructionTest(String instruction) {
        CompObj co = new CompPI(instruction);
        println(co.toString());
        return co;
    }
    
    /**
     * This is called when the XPath parser reads a node-type test.
     * @param ntype node type; a negative value yields null
     */
    public Object nodeTypeTest(int ntype) {
        if (ntype < 0) {
            return null;
        }
        CompNodeType co = new CompNodeType(ntype);
        println(co.toString());
        return co;
    }
    
    /**
     * This is called when the XPath parser reads a string literal.
     * @param strVal   a string that is enclosed by apostrophes or quotation
     * @return an instance of CompStrValue
     */
    public Object literal(String strVal) {
        CompStrValue co = new CompStrValue(strVal);
        println(co.toString());
        return co;
    }

    /**
     * This is called when the XPath parser reads a number.
     * @param strVal    String representation of digits
     * @return an instance of CompNumValue
     */
    public Object number(String strVal) {
        CompNumValue co = null;
        Number v = null;
        try{
            v = mNumCalc.convertToNumber(strVal);
            co = new CompNumValue(v);
        } catch (Exception e) {
            this.logError(this, "Failed to convert '" + strVal + "' to a number.");
            co = new CompNumValue(null);
        }
        println(co.toString());
        return co;
    }
    
    /**
     * This is called when the XPath parser reads funtion call with name.
     * @param name   name
     * @param params array of either CompObj which is parameters
     * @return an instance of CompExternFunc
     */
    public Object function(Object name, Object[] params) {
        CompExternFunc co = new CompExternFunc((String)name, (CompObj[])params);
        println(co.toString());
        return co;
    }

    public Object function(int code, Object[] params) {
        CompFunc co = new CompFunc(code, params);
        println(co.toString());
        return co;
    }
    
    /**
     * This is called when the XPath parser reads a union expression.
     * @param params   array of operands
     * @return an instance of CompOper
     */
    public Object union(Object[] params) {
        CompObj co = new CompOper(UNION, params);
        println(co.toString());
        return co;
    }

    /**
     * This is called when the XPath parser reads a primary expression followed by predicates and steps.
     * @param primaryExpr   an instance of CompObj
     * @param predicates    predicates
     * @param steps         steps
     * @return an instance of CompExprPath
     */
    public Object expressionPath(final Object primaryExpr, final Object[] predicates, final Object[] steps) {
        CompExprPath co = new CompExprPath((CompObj)primaryExpr, steps, predicates);
        println(co.toString());
        return co;
    }


    /**
     * This is called when the XPath parser reads an or-expr.
     * @param params   array of operands
     * @return an instance of CompOper
     */
    public Object or(Object[] params) {
        CompObj co = new CompOper(OR, params);
        println(co.toString());
        return co;
    }

    /**
     * This is called when the XPath parser reads an and-expr.
     * @param params   array of operands
     * @return an instance of CompOper
     */
    public Object and(Object[] params) {
        CompObj co = new CompOper(AND, params);
        println(co.toString());
        return co;
    }
    
    /**
     * This is called when the XPath parser reads equality-expr and relational-expr.
     * @param oper operator token
     * @param param1    Parameter 1
     * @param param2    Parameter 2
     * @return an instance of CompObj
     */
    public Object binaryOper(Token oper, Object param1, Object param2) {
        CompObj co = new CompOper(oper.kind, new Object[]{param1, param2});
        println(co.toString());
        return co;
    }

    /**
     * This is called when the XPath parser reads additive-expr.
     * @param params   Array of parameters
     * @return an instance of CompObj
     */
    public Object sum(Object[] params) {
        CompObj co = new CompOper(PLUS, params);
        println(co.toString());
        return co;
    }
    
    /**
     * This is called when the XPath parser reads unary-expr which has '-' sign.
     * @param ex   Negative value
     * @return an instance of CompObj
     */
    public Object minus(Object ex) {
        CompObj co = new CompOper(MINUS, new Object[]{ex});
        println(co.toString());
        return co;
    }
 
    public Object variableReference(Object ex) {
        CompVariable co = new CompVariable((CompObj)ex);
        println(co.toString());
        return co;
    }
    
    /**
     * This method is called when the XPath parser reads a location path syntax.
     * @param axis      Axis
     * @param node      Node Test
     * @param predicates Predicate tests
     * @return an instance of CompStep
     */
    public Object step(int axis, Object node, Object[] predicates) {
        CompStep cStep = new CompStep(axis, (CompObj)node);
        cStep.setPredicates(predicates);
        println(cStep.toString());
        return cStep;
    }
    private String arrayToStr(Object[] objs){
        StringBuilder sb = new StringBuilder();
        if(objs != null){
            sb.append("{");
            for(int i = 0; i < objs.length; i++){
                Object obj = objs[i];
                if(i > 0){
                    sb.append(", ");
                }
                sb.append(obj);
            }
            sb.append("}");
        } else {
            sb.append("null");
        }
        return sb.toString();
    }

    private void println(String s) {
        if(mToPrint){
            System.out.println("* " + s);
        }
    }

    public Object braket(Object obj) {
        println("braket:(" + obj + ")");
        return obj;
    }

    public Object intoPredicate() {
        println("intoPredicate: ");
        return null;
    }
    
    public void outofPredicate(Object state) {
        println("outofPredicate: state=" + state);
    }

/*********************************************************************************
 * Defined by this class
 *********************************************************************************/

    /**
     * Log an exception in message. The class name is appended to the exception message.
     * @param me     location 
     * @param e      an exception which caused the error
     * @see #getErrorMsgs()
     */
    public void logError(Object me, Exception e) {
        String msg = e.getMessage();
        if(msg == null){
            msg = e.getClass().getName();
        }
        if(me != null){
            mErrMsgs.add(msg + " [in " + me.getClass().getCanonicalName() + "]");
        } else {
            mErrMsgs.add(msg);
        }
    }

    /**
     * Log an error message. The class name is appended to the message.
     * @param me     location
     * @param msg   error message
     * @see #getErrorMsgs()
     */
    public void logError(Object me, String msg) {
        if(me != null){
            mErrMsgs.add(msg + " [in " + me.getClass().getCanonicalName() + "]");
        } else {
            mErrMsgs.add(msg);
        }
    }

    /**
     * Log a warning message. The class name is appended to the message.
     * @param me     location
     * @param msg   warning message
     * @see #getWarningMsgs()
     */
    public void logWarning(Object me, String msg) {
        if(me != null){
            mWrnMsgs.add(msg + " [in " + me.getClass().getCanonicalName() + "]");
        } else {
            mWrnMsgs.add(msg);
        }
    }

    /**
     * return true if this compiler has some error messages
     * @return true if this compiler has some error messages
     */
    public boolean hasError() {
        return (mErrMsgs.size() > 0);
    }

    /**
     * return true if this compiler has some warning messages
     * @return true if this compiler has some warning messages
     */
    public boolean hasWarning() {
        return (mWrnMsgs.size() > 0);
    }

    /**
     * return the error messages.
     * @return error messages. null if no error messages
     */
    public String[] getErrorMsgs() {
        String[] result = null;
        if(mErrMsgs.size() > 0){
            result = new String[mErrMsgs.size()];
            for(int i=0; i<mErrMsgs.size(); i++){
                result[i] = mErrMsgs.get(i);
            }
        }
        return result;
    }

    /**
     * return warning messages.
     * @return warning messages. null if no warning messages
     */
    public String[] getWarningMsgs() {
        String[] result = null;
        if(mWrnMsgs.size() > 0){
            result = new String[mWrnMsgs.size()];
            for(int i=0; i<mWrnMsgs.size(); i++){
                result[i] = mWrnMsgs.get(i);
            }
        }
        return result;
    }

    /**
     * Print and wipe out warning and error messages.
     * @see #getErrorMsgs()
     * @see #getWarningMsgs()
     * @see #hasError()
     * @see #hasWarning()
     * @see #clearErrorMsgs()
     */
    public void printErrorMessages() {
        if(mWrnMsgs.size() > 0){
            for(int i=0; i<mWrnMsgs.size(); i++){
                Logger.log (this, mWrnMsgs.get(i), Logger.PROCEDURE);
            }
        }
        if(mErrMsgs.size() > 0){
            for(int i=0; i<mErrMsgs.size(); i++){
                Logger.log (this, mErrMsgs.get(i), Logger.ERROR);
            }
        }
        clearErrorMsgs();
    }
    /**
     * clear warning and error messages.
     */
    public void clearErrorMsgs() {
        mErrMsgs.clear();
        mWrnMsgs.clear();
    }

   /**
     * This is called when parsing XPath string.
     * @exception ParseException    if errors occurred. 
     */
    public CompObj parse(String exp) throws ParseException {
        CompObj out = null;
        if(mErrMsgs.size() > 0 || mWrnMsgs.size() > 0){
            printErrorMessages();
        }
        if(exp != null){
System.out.println ("\nEXP=\"" + exp + "\"");
            mXPParser.ReInit(new StringReader(exp));
            out = (CompObj) mXPParser.Expression();
        }
        return out;
    }

    /**
     * Process XPath template with setting as current node and position.
     * 
     * @param cursor  current document position.
     * @param expr    XPath expresion.
     * @return the evaluated result, or null if errors were logged.
     */
    public Object process(SDCursor cursor, CompObj expr, ObjType outType) {
        Object result = null;
        try{
            cursor = new SDCursor(cursor); // Steps move a copy; the caller's position stays.
            if(!this.hasError()){
                result = expr.process(this, cursor, outType);
                if(result == null){
                    SDLocation loc = cursor.getLocation ();
                    result = loc.getValue();
                    result = CompObj.convertToOutType(this, this, result, outType);
                }
            }
        } catch (Exception e){
            this.logError(this, e);
        }
        return result;
    }

    public static void runTest(XPathEngine engine, SDCursor cursor, String exprStr){
        CompObj cobj = null;
        try{
            cobj = engine.parse(exprStr);
            if(cobj != null){
                Object result = engine.process(cursor, cobj, XPathEngine.ObjType.OT_ANY);
                if(result != null){
                    System.out.println ("OUT='" + String.valueOf(result) + "', Class is: " + Utils.getBaseClassName(result));
                } else {
                    System.out.println("OUT=null.");
                }
                if(engine.hasError()){
                    engine.printErrorMessages();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void main(String[] args){
        File binDataFile = new File ("small_data.bin");
        ScalableContext context = null;
        SDDocument doc = null;
        try{
            Utils.printMemory ("Starting:");
            context = new ScalableContext(null, null, new File("."), null);
            doc = new SDDocument(context);
            doc.loadFromBinFile (binDataFile);
            XPathEngine engine = new XPathEngine(doc, NumericCalc.CalcOption.CO_FLEXIBLE);
            SDCursor cursor = doc.createCursor(engine);
            
cursor.setVariable ("abc", new Double(2));
runTest(engine, cursor, "-(3 * $abc - 2)");
runTest(engine, cursor, "1 + 2 * 3 - 6");
runTest(engine, cursor, "1 + 2 * (3 - 6)");

runTest(engine, cursor, "3 - 3.141592653589793238");
runTest(engine, cursor, "3 - 3.141592653");
runTest(engine, cursor, "-(43.45 - $abc)");

runTest(engine, cursor, "123 > (122 - 2 * -2)");
runTest(engine, cursor, "123 > (122 - 2)");
runTest(engine, cursor, "123 > 122 - 2");
runTest(engine, cursor, "123 > 122 + 2");
runTest(engine, cursor, "122 + 2 > 123");
runTest(engine, cursor, "123 > 122 + 2 > 345");
runTest(engine, cursor, "123 >= 122 + 2");
runTest(engine, cursor, "123 < 122 + 2");
runTest(engine, cursor, "123 <= 122 + 2");

runTest(engine, cursor, "123 = 122 + 2");


// Move current node to "JE_LINE" table.
SDTable table = doc.findTables ("JE_LINE", null)[0];
cursor = new SDCursor (engine, cursor, table);
engine.mToPrint = true;
runTest(engine, cursor, "./ACCOUNTED_CR");
runTest(engine, cursor, "child::ACCOUNTED_CR");
runTest(engine, cursor, "child::*");
runTest(engine, cursor, "ACCOUNTED_DR");
cursor.getCurrent ().gotoNext ();
runTest(engine, cursor, "ACCOUNTED_DR");

            
            doc.close ();
            doc = null;
            context.close ();
            context = null;
        } catch (Exception e){
            e.printStackTrace ();
        } finally {
            if(doc != null){
                try{
                    doc.close ();
                } catch (Exception e){}
            }
            if(context != null){
                try{
                    context.close ();
                } catch (Exception e){}
            }
        }
        Utils.printMemory ("Completed:");
    }

    public NumericCalc getNumericCalc(){

        return mNumCalc;
    }
}
