package no.ob.common.util;

import android.util.Log;

import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Expression parser with some of C numeric operators.
 */
public abstract class Expression {

    /**
     * Store variable indexed values.
     */
    protected Hashtable<String, Float> mValues = new Hashtable<String, Float>();

    protected String mLine;
    private StringTokenizer mTk;

    protected String mVar, mOp;


    /**
     * Expression parser.
     * The values are stored in mValues. Also it returns the value.
     *
     * @param line the expression to parse.
     * @return result of the first comma separated expression or -1 for all false logical or comperative.
     * @throws IllegalArgumentException
     */
    public float evaluate(String line) throws IllegalArgumentException {
        mLine = line;
        mTk = new StringTokenizer(line, "?:><=+-*/()\",", true);
        float val = conditional();
        while (mOp.charAt(0) == ',')
            conditional();
        return val;
    }

    protected abstract float function() throws IllegalArgumentException;


    //A Recursive Descent Parser for a simple miniature subset of C
//
    //<exp> ::= <identifier> = <logexp> | <logexp>
    //<logexp> ::= <compexp> [ || or && ] <logexp> | <compexp>
    //<compexp> ::= <addexp> [ < or > ] = <addexp> | <addexp>
    //<addexp> ::= <mulexp> [ - or + ] = <mulexp> | <mulexp>
    //<mulexp> ::= <var> [ * or / ] = <var> | <var>
    //<var> ::=  -<var> | --<var> | ++<var> | (<exp>) | <identifier> |
    //      <number> | <function>


    protected float conditional() throws IllegalArgumentException {
        float val = assignment();

        if (mOp.charAt(0) == '?') {
            //C, (x < y) ? x + 1 : x - 1;
            if (val > 0) {
                while (mOp.charAt(0) != ':' && mOp.charAt(0) != ' ')
                    val = assignment();
                while (mOp.charAt(0) != ',' && mOp.charAt(0) != ' ')
                    getOperator();
            } else {
                while (mOp.charAt(0) != ':' && mOp.charAt(0) != ' ')
                    getOperator();
                while (mOp.charAt(0) != ',' && mOp.charAt(0) != ' ')
                    val = assignment();
            }
        }
        return val;
    }

    protected float assignment() throws IllegalArgumentException {
        float val = logical();
        String vr = mVar;
        if (mOp.charAt(0) == '=') {
            val = logical();
            if (vr != null)
                mValues.put(vr, val);
        }
        return val;
    }

    private float logical() throws IllegalArgumentException {

        float val = comperative();

        //operator '&&' or '||'
        if (mOp.length() == 2 && mOp.charAt(0) == mOp.charAt(1)) {
            switch (mOp.charAt(0)) {
                case '|':
                    if (val > 0 | logical() > 0)
                        val = 1;
                    else
                        val = -1;
                    break;
                case '&':
                    if (val > 0 & logical() > 0)
                        val = 1;
                    else
                        val = -1;
                    break;
                default:
                    break;
            }
        }
        return val;
    }

    private float comperative() throws IllegalArgumentException {
        float val = additive();

        while (true) {
            switch (mOp.charAt(0)) {
                case '>':
                    if (val > additive())
                        val = 1.0f;
                    else
                        val = -1.0f;
                    break;
                case '<':
                    if (val < additive())
                        val = 1.0f;
                    else
                        val = -1.0f;
                    break;
                default:
                    return val;
            }
        }
    }

    private float additive() throws IllegalArgumentException {
        float val = multiplicative();

        while (true) {
            switch (mOp.charAt(0)) {
                case '+':
                    val += multiplicative();
                    break;
                case '-':
                    val -= multiplicative();
                    break;
                default:
                    return val;
            }
        }
    }

    /**
     * * and /.
     *
     * @return the value of the term
     * @throws IllegalArgumentException
     */
    private float multiplicative() throws IllegalArgumentException {
        float val = unary();

        while (true) {
            switch (mOp.charAt(0)) {
                case '*':
                    val *= unary();
                    break;
                case '/':
                    val /= unary();
                    break;
                default:
                    return val;
            }
        }
    }


    /**
     * Unary minus, decrement and increment.
     *
     * @return the value of the factor
     * @throws IllegalArgumentException
     */
    private float unary() throws IllegalArgumentException {
        getNext();
        float fact;
        // The tokenizer gives each sign alone, so -- and ++ are two tokens in a row. A lone + has
        // already stepped to its operand when the last branch is reached.
        if (mVar.charAt(0) == '-' && getNext().charAt(0) != '-') {
            fact = variable();
            fact = -fact;
        } else if (mVar.charAt(0) == '-') { //--
            getNext();
            fact = variable();
            --fact;
        } else if (mVar.charAt(0) == '+' && getNext().charAt(0) == '+') { //++
            getNext();
            fact = variable();
            ++fact;
        } else
            fact = variable();
        return fact;
    }

    /**
     * Parenthesized expression, number, function or variable.
     *
     * @return the value
     * @throws IllegalArgumentException
     */
    private float variable() throws IllegalArgumentException {
        float variable;
        if (mVar.charAt(0) == '(') {
            variable = assignment();
            getOperator();
        } else {
            getOperator();
            try {
                variable = Float.parseFloat(mVar);
            } catch (Exception e) {
                if (mOp.charAt(0) == '(') {
                    variable = function();
                    if (mOp.charAt(0) == '(')
                        getOperator();
                    if (mOp.charAt(0) == ')')
                        getOperator();
                } else
                    variable = getValue();
            }
        }
        return variable;
    }

    private void getOperator() {
        while (mTk.hasMoreTokens()) {
            mOp = mTk.nextToken().trim();
            if (mOp.length() > 0)
                return;
        }
        mOp = " ";
    }

    private String getNext() {
        try {
            do {
                mVar = mTk.nextToken().trim();
            } while (mVar.length() == 0);
            return mVar;
        } catch (NoSuchElementException e) {
            Log.i(getClass().getName(), "NoSuchElementException " + e.getMessage(), e);
            throw new IllegalArgumentException("Missing operand after " + mVar);
        }
    }

    private float getValue() {
        Float tmp = mValues.get(mVar);
        if (tmp == null) {
            if (mOp.charAt(0) == '=')
                tmp = 0.0f;
            else
                throw new IllegalArgumentException("Expected variable, got " + mVar);
        }
        return tmp.floatValue();
    }

    protected String getQuoted() {
        getOperator();
        if (mOp.charAt(0) != '"')
            return "";
        String tmp = "";
        while (mTk.hasMoreElements()) {
            String txt = mTk.nextToken();
            if (txt.charAt(0) == '"') {
                getOperator();
                break;
            }
            tmp += txt;
        }
        return tmp;
    }

    public Hashtable<String, Float> getValues() {
        return mValues;
    }

}
