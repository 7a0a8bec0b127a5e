/*
 * Evaluates an XPath of several steps against a source element and collects the matches as the
 * values of this element, so they can be fetched one by one while the walk goes on. The
 * constructor registers the selector with a thread pool and either queues it or runs it;
 * parseSource walks the steps by recursive traverse from the source and then calls stop. Each
 * result is recorded in cache with the list that held it, which lets addValue, insertValue,
 * removeValue and clearItems mirror changes into that host list.
 */
package com.valsalia.xml;

import com.dorlafen.global.Indexable;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlTypes;
import com.dorlafen.global.ThreadPool;
import com.dorlafen.json.JsonHelper;
import com.valsalia.xml.xpath.LocationStep;
import com.valsalia.xml.xpath.PredicatedExpr;
import com.valsalia.xml.xpath.XPathContext;
import com.valsalia.xml.xpath.XPathOptions;
import com.valsalia.xml.xpath.XPathUtils;
import java.sql.SQLException;

/**
 * The implement for XPath to fetch result set in iterative mode.
 * It returns result set one by one.
 */
public class PathSelector extends XmlElement{
    private XmlElement             source;
    private ExpressionEvaluator[]  steps; // XPath steps
    private XPathOptions           context;
    // maps each result to the list holding it
    private ObjectHashMap          cache;
    private int                    resultCount;       //statistic
    private long                   iterationCount;    //statistic

    public PathSelector(XmlElement r, ExpressionEvaluator[] xpathes, XPathOptions context, ThreadPool threadPool, boolean isInQueue){
        // The name comes from the text of the last step, so xpathes must hold at least one step;
        // an empty array throws ArrayIndexOutOfBoundsException.
        super(new QName(xpathes[xpathes.length-1].toText(true)));
        setRoot(r.getDocument());
        this.source = r;
        this.cache = new ObjectHashMap(100);
        this.steps = xpathes;
        this.context = context;
        start(this, threadPool);
        setLimit(1000);
        if (isInQueue)
            enqueue();
        else
            run();
    }

    /**
     * The walk starts at step 0 with no host list, not continuing and not as a parent; stop is
     * called once traverse returns, also after an interruption ended it early.
     */
    protected boolean parseSource() throws SQLException{
        traverse(source, null, false, 0, false);
        stop();
        return true;
    }

    /**
     * Counts only results found by traverse; values added later through addValue or insertValue
     * are not counted.
     */
    public int getResultCount(){
        return resultCount;
    }
    private static ExpressionEvaluator unwrapStep(ExpressionEvaluator t){
        if (t instanceof PredicatedExpr)
            t = ((PredicatedExpr)t).getBaseExpr();
        return t;
    }
    private static PredicatedExpr asLocatorStep(ExpressionEvaluator t){
        return t instanceof PredicatedExpr ? (PredicatedExpr)t : null;
    }
    private static boolean isListType(Object xn){
        if (xn instanceof Indexable)
            switch(((Indexable)xn).get2()){
            case 31: 
            case 32: 
                return true;
            }
        return false;
    }
    /**
     * Applies the step at step_index to a node and passes the results on to the next step.
     * Nodes past the last step are added as results.
     */
    private void traverse(Object vn, Indexable av, boolean continue0, int step_index, boolean isParent){
        if (step_index == steps.length){//线性遍历最末级
            // Past the last step, a list of kind 33 or 35 reached directly (isParent false) is
            // flattened, each element becoming a result mapped to that list; a value passed with
            // isParent true is added whole.
            if (!isParent && vn instanceof Indexable){
                Indexable xn = (Indexable)vn;
                switch(xn.get2()){
                case 33:
                case 35:
                {
                    Object child;
                    for(int i=0; (child = JsonHelper.getAt(xn, i)) != SqlTypes.SENTINEL
                            && !Thread.currentThread().isInterrupted(); i++){
                        resultCount ++;
                        // super.addValue bypasses the override below, so results are not copied
                        // back into their host list.
                        super.addValue(child);
                        cache.put(child, xn);
                    }return;
                }
                }
            }
            resultCount ++;
            super.addValue(vn);
            if (av instanceof Indexable) //null as document(virtual list)
                cache.put(vn, av);
            return;
        }
        // find the function evaluator instance
        ExpressionEvaluator step = steps[step_index];
        PredicatedExpr xsi = asLocatorStep(step);
        ObjectList preds = null;
        if (xsi != null)
            preds = xsi.getIndexPredicates();
        Object child2 = vn;
        // With continue0 true, vn is a list already gathered for this step, so the step is not
        // evaluated again and vn itself is scanned.
        if (continue0 == false){
            if (preds != null) {
                child2 = xsi.getBaseExpr().evaluate(vn, context);
            } else {
                child2 = step.evaluate(vn, context);
                // A step that yields a new non-null value moves straight to the next step; one
                // returning vn itself falls through so vn's elements are scanned below, and null
                // ends this branch.
                if (child2 != vn && child2 != null){
                    traverse(child2, av, false, step_index + 1, false);
                    return;
                }
            }
        }

        if (child2 != null){
            Indexable av2 = vn instanceof Indexable ? (Indexable)vn : null;
            // On the last step the value is passed on once instead of through the loops below; a
            // list of kind 33, or of kind 0 under a host of kind 33, is opened so each non-null
            // element becomes a result, and an empty one passes vn itself on.
            if (step_index + 1 == steps.length && continue0 == false){
                if (child2 instanceof Indexable){
                    byte kind =((Indexable)child2).get2();
                    if (kind == 0 && av2 != null)
                        kind = av2.get2();
                    switch(kind){
                    case 33:
                    {
                        int i=0;
                        for(Object element; (element = JsonHelper.getAt(child2, i)) != SqlTypes.SENTINEL; i++){
                            if (Thread.currentThread().isInterrupted())
                                break;
                            if (element != null)
                                traverse(element, av2, false, step_index + 1, true);
                        }
                        if (i == 0)
                            traverse(vn, av2, false, step_index + 1, false);
                    }    break;
                    default:
                        traverse(child2, av2, false, step_index + 1, false);
                    }
                }else
                    traverse(child2, av2, false, step_index + 1, false);
                return;
            }
            Object wrapped = null;
            // An attribute test on the next step is applied to child2 as a whole, not to vn's
            // elements.
            if (step_index + 1 < steps.length && XPathUtils.isAttributeTest(steps[step_index + 1])){
                traverse(child2, av2, false, step_index + 1, false);
                return;
            }
            int offset = 0;
            ExpressionEvaluator step0;
            // step0 is applied to each element of vn: the next step when there is one, so the
            // recursion below skips two steps, e.g. from step 0 to step 2 for a/b/c; only on a
            // continued last step is it the current step.
            if (step_index + 1 < steps.length){
                step0 = steps[step_index + 1];
                offset = 1;
            }else
                step0 = steps[step_index];
            if (step0 instanceof PredicatedExpr)
                step0 = ((PredicatedExpr)step0).getBaseExpr();
            LocationStep step_ = null;
            if (continue0 && offset != 0)
                step_ = XPathContext.toStep(step0, XPathUtils.isAttributeTest(step0));
            // collect the results first when the next step has predicates
            ObjectList array = null;
            // When the next step has predicates, matches are gathered into array and handed on as
            // one list with continue0 true, so those predicates index the whole gathered set
            // instead of each match alone.
            if (!continue0 && step_index + 1 < steps.length){
                PredicatedExpr xsi2 = asLocatorStep(steps[step_index + 1]);
                if (xsi2 != null && xsi2.hasPredicates())
                    array = new ObjectList();
            }
            // apply the index predicates of the step
            if (preds != null){
                for(int i = 0; isActive() && i < preds.size(); i++){
                    iterationCount ++;
                    Object index = XPathUtils.evaluateExpression(vn, (ExpressionEvaluator)preds.get(i), context); // Apply the predicate index (1-based indexing in XPath)
                    if (index instanceof Number){
                        // XPath indexes are 1-based, so a predicate yielding 2 reads element 1 of
                        // vn; a non-number or an index past the end selects nothing. The index is
                        // applied to vn, while the base expression's value only decided that this
                        // branch runs.
                        child2 = JsonHelper.getAt(vn, ((Number)index).intValue() - 1);
                        if (child2 != SqlTypes.SENTINEL){
                            if (step_ != null)
                                 child2 = step_.evaluate(child2, context);
                            else
                                child2 = step0.evaluate(child2, context);
                            if (child2 != null){
                                if (array == null)
                                    traverse(child2, av2, false, step_index + (offset != 0 ? 2 : 1), true);
                                else
                                    array.add(child2);
                            }
                        }
                    }
                }
            }else {
                for(int i = 0; isActive() &&
                        (child2 = JsonHelper.getAt(vn, i)) != SqlTypes.SENTINEL;
                        i++){
                    if (Thread.currentThread().isInterrupted())
                        break;
                    iterationCount ++;
                    // With the limit of 1000 this waits at iteration counts 1000, 2001, 3002 and
                    // so on, once every 1001 iterations.
                    if (iterationCount % (getLimit() + 1) == getLimit()) //wait for the fetching thread regularly
                        waitLock();
                    if (step_ != null)
                         child2 = step_.evaluate(child2, context);
                    else
                        child2 = step0.evaluate(child2, context);
                    if (child2 != null){
                        if (array == null)
                            traverse(child2, av2, false, step_index + (offset != 0 ? 2 : 1), true);
                        else
                            array.add(child2);
                    }
                }
                // Only a non-empty gathered list goes on to the next step; an empty one ends this
                // branch.
                if (array != null && array.size() > 0)
                    traverse(array, av2, true, step_index + 1, true);
            }
        }
    }
    //-------------------------- manage host in association --------------------------
    private Indexable getCachedAv(Object xn){
        return (Indexable)cache.get(xn);
    }
    /**
     * Returns a host list only when exactly one result is cached; with none or several entries it
     * returns null, even if they all share one list.
     */
    private Indexable getSoleCachedAv(){
        if (cache.size() == 1)
            return (Indexable)cache.values()[0];
        return null;
    }

    //----------------------------------------------------------------------------------------------------
    public void insertValue(int index, Object entry){
        super.insertValue(index, entry);
        // A new value is mirrored into the host list only while a single result is cached; the
        // mirror adds a second cache entry, so a later add is not mirrored.
        Indexable av = getSoleCachedAv();
        if (av != null){
            av.add(entry);
            this.cache.put(entry, av);
        }
    }
    public void addValue(Object entry){
        super.addValue(entry);
        Indexable av = getSoleCachedAv();
        if (av != null){
            av.add(entry);
            this.cache.put(entry, av);
        }
    }
    public boolean removeValue(Object entry){
        boolean found = super.removeValue(entry);
        if (found){
            Indexable av = getCachedAv(entry);
            if (av != null){
                av.remove(entry);
                this.cache.remove(entry);
            }
        }return found;
    }
    public void clearItems(Object host){
        if (host == null){
            // Every current result is first removed from its host list, then the values and the
            // whole cache are dropped; only a null host is handled, any other throws Error.
            for(int i=0; ; i++){
                Object xn = fetch(i);
                if (xn == SqlTypes.SENTINEL)
                    break;
                Indexable av = getCachedAv(xn);
                if (av != null)
                    av.remove(xn);
            }
            super.clearValue();
            this.cache.clear(); //purge av
        }else
            throw new Error("Inner error subset element set");
    }
}
