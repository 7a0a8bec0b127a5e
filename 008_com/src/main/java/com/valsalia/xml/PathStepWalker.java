/*
 * Evaluates an array of path steps against a root node and streams every match into the result
 * sequence it extends, either on a pool thread or within the constructor. The recursive walk
 * applies one step per level. It spreads list results item by item, applies predicates by
 * position, or filters each child against the following step, and adds the values left once all
 * steps are used. For each result it records, in resultNodes, the list node the result came from.
 * The overridden add, set, index and clear methods keep that parallel list aligned with the
 * results by index.
 */
package com.valsalia.xml;

import com.dorlafen.global.JdbcTypes;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.ThreadPool;
import com.valsalia.xml.parse.ResultSequence;
import com.valsalia.xml.xpath.EvalContext;
import com.valsalia.xml.xpath.FunctionTable;
import com.valsalia.xml.xpath.LocationStep;
import com.valsalia.xml.xpath.NameNode;
import com.valsalia.xml.xpath.OpExpr;
import com.valsalia.xml.xpath.XPathUtils;

import java.sql.SQLException;

public class PathStepWalker extends ResultSequence {
   private ObjectArrayList resultNodes;
   private XmlNode rootNode;
   private ExprNode[] steps;
   private EvalContext context;
   private int resultCount;
   private ObjectList currentNode;
   private long visitCount;

   public PathStepWalker(XmlNode root, ExprNode[] stepArr, EvalContext ctx, ThreadPool pool, boolean async) {
      // The sequence is named after the string value of the last step, so stepArr must not be
      // empty.
      super(new QName2(XPathUtils.stringValue(stepArr[stepArr.length - 1], true)));
      this.setNodeType(root.nextByte());
      // Fields are assigned before the walk starts because executeQuery reads rootNode, steps and
      // context. With async false, run starts the walk on the calling thread; otherwise startAsync
      // starts it.
      this.rootNode = root;
      this.resultNodes = new ObjectArrayList(100);
      this.steps = stepArr;
      this.context = ctx;
      this.attach(this, pool);
      this.setBufferSize(1000);
      if(async) {
         this.startAsync();
      } else {
         this.run();
      }

   }

   @Override
   protected boolean executeQuery() throws SQLException {
      // The walk starts at step 0 with no parent list and both flags false; finish is called only
      // after the whole walk returns.
      this.walk(this.rootNode, null, false, 0, false);
      this.finish();
      return true;
   }

   public int getResultCount() {
      return this.resultCount;
   }

   public ObjectList getCurrentNode() {
      return this.currentNode;
   }

   /**
    * Strips a named step down to its base step, dropping its predicates; any other step is
    * returned as is.
    */
   private static ExprNode unwrapStep(ExprNode ps) {
      if(ps instanceof NameNode) {
         ps = ((NameNode)ps).getBaseStep();
      }

      return ps;
   }

   /**
    * Returns the step as a named step when it is one, else null.
    */
   private static NameNode asPredicateStep(ExprNode ps) {
      return ps instanceof NameNode?(NameNode)ps:null;
   }

   private static boolean isContainerNode(Object o) {
      if(o instanceof ObjectList) {
         switch(((ObjectList)o).nextByte()) {
         case 31:
         case 32:
            return true;
         default:
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * current is the value reached so far and parentList the list it was found in. isPredicate
    * means current already holds collected matches and must not be evaluated again. stepIdx is the
    * next step to apply. inPredicate makes the final case add current as one value instead of
    * spreading a list.
    */
   private void walk(Object current, ObjectList parentList, boolean isPredicate, int stepIdx, boolean inPredicate) {
      if(stepIdx == this.steps.length) {
         // walk calls super.addResult so the override's bookkeeping does not run; it appends the
         // parent to resultNodes itself.
         if(inPredicate || !(current instanceof ObjectList)) {
            ++this.resultCount;
            super.addResult(current);
            this.resultNodes.append(parentList);
            if(parentList instanceof ObjectList) {
               this.currentNode = parentList;
            }

            return;
         }

         ObjectList listNode = (ObjectList)current;
         // Lists with type byte 33 or 35 are spread into one result per item until Finder.getItem
         // returns LOCK. For example, items 0, 1 and 2 are added and index 3 returns LOCK and
         // stops. Other lists are added whole.
         switch(listNode.nextByte()) {
         case 33:
         case 35:
            int itemIdx = 0;
            this.currentNode = listNode;

            for(Object item = com.dorlafen.json.Finder.getItem(listNode, itemIdx); item != JdbcTypes.LOCK && !Thread.currentThread().isInterrupted(); item = com.dorlafen.json.Finder.getItem(listNode, itemIdx)) {
               ++this.resultCount;
               super.addResult(item);
               this.resultNodes.append(listNode);
               ++itemIdx;
            }

            return;
         default:
            ++this.resultCount;
            super.addResult(current);
            this.resultNodes.append(parentList);
            if(parentList instanceof ObjectList) {
               this.currentNode = parentList;
            }

            return;
         }
      } else {
         ExprNode currentStep = this.steps[stepIdx];
         NameNode namedStep = asPredicateStep(currentStep);
         ObjectArrayList predicates = null;
         if(namedStep != null) {
            predicates = namedStep.getPredicates();
         }

         Object stepResult = current;
         // In predicate mode current already is the step's result, so nothing is evaluated here.
         if(!isPredicate) {
            if(predicates != null) {
               // With predicates only the base step is evaluated here; the predicates are applied
               // further down against current.
               stepResult = namedStep.getBaseStep().evaluate(current, this.context);
            } else {
               stepResult = currentStep.evaluate(current, this.context);
               // A plain step giving a new non-null value moves straight on; one that returns
               // current itself falls through to the child loop below.
               if(stepResult != current && stepResult != null) {
                  this.walk(stepResult, parentList, false, stepIdx + 1, false);
                  return;
               }
            }
         }

         if(stepResult == null) {
            return;
         }

         // newParent is handed down as the parent of everything found under current.
         ObjectList newParent = current instanceof ObjectList?(ObjectList)current:null;
         if(stepIdx + 1 == this.steps.length && !isPredicate) {
            if(stepResult instanceof ObjectList) {
               ObjectList objList = (ObjectList)stepResult;
               byte listType = objList.nextByte();
               // A list whose type byte is 0 takes its parent's type; type 33 is spread, and each
               // non-null item is walked as a final value.
               if(listType == 0 && newParent != null) {
                  listType = newParent.nextByte();
               }

               switch(listType) {
               case 33:
                  int objIdx = 0;

                  for(Object obj = com.dorlafen.json.Finder.getItem(stepResult, objIdx); obj != JdbcTypes.LOCK && !Thread.currentThread().isInterrupted(); obj = com.dorlafen.json.Finder.getItem(stepResult, objIdx)) {
                     if(obj != null) {
                        this.walk(obj, newParent, false, stepIdx + 1, true);
                     }

                     ++objIdx;
                  }

                  // An empty list walks current itself on, so a step with no items still yields
                  // its parent.
                  if(objIdx == 0) {
                     this.walk(current, newParent, false, stepIdx + 1, false);
                  }
                  break;
               default:
                  this.walk(stepResult, newParent, false, stepIdx + 1, false);
               }
            } else {
               this.walk(stepResult, newParent, false, stepIdx + 1, false);
            }

         } else {
            Object pendingResult = null;
            // When the following step tests true under XPathUtils.isTrue, stepResult is passed on
            // without iterating children.
            if(stepIdx + 1 < this.steps.length && XPathUtils.isTrue(this.steps[stepIdx + 1])) {
               this.walk(stepResult, newParent, false, stepIdx + 1, false);
            } else {
               boolean nextRegistered = false;
               ExprNode nextStep;
               // Children are matched against the following step when there is one, else against
               // the current step. A match then skips two steps in the first case and one in the
               // second. For example, with three steps at index 0, step 1 does the matching and
               // the walk resumes at index 2.
               if(stepIdx + 1 < this.steps.length) {
                  nextStep = this.steps[stepIdx + 1];
                  nextRegistered = true;
               } else {
                  nextStep = this.steps[stepIdx];
               }

               nextStep = unwrapStep(nextStep);
               LocationStep compiledStep = null;
               // Only in predicate mode with a following step is it compiled, and then
               // OpExpr.evalStep is used instead of a plain evaluate.
               if(isPredicate && nextRegistered) {
                  compiledStep = FunctionTable.compileStep(nextStep, XPathUtils.isTrue(nextStep));
               }

               // the next step needs all matches at once, so they are collected before walking on
               ObjectArrayList pendingStageList = null;
               if(!isPredicate && stepIdx + 1 < this.steps.length) {
                  NameNode nextNamed = asPredicateStep(this.steps[stepIdx + 1]);
                  if(nextNamed != null && nextNamed.isContextDependent()) {
                     pendingStageList = new ObjectArrayList();
                  }
               }

               Object child;
               int index;
               if(predicates != null) {
                  for(index = 0; this.isRunning() && index < predicates.size(); ++index) {
                     ++this.visitCount;
                     // A numeric predicate value is a 1-based position: 2 selects item index 1 of
                     // current, and a LOCK reply means no such item. Non-numeric values select
                     // nothing.
                     child = XPathUtils.evaluateWithContext(current, (ExprNode)predicates.get(index), this.context);
                     if(child instanceof Number) {
                        int idx = ((Number)child).intValue() - 1;
                        Object childObj = com.dorlafen.json.Finder.getItem(current, idx);
                        if(childObj != JdbcTypes.LOCK) {
                           Object terminal;
                           if(compiledStep != null) {
                              terminal = OpExpr.evalStep(childObj, compiledStep, this.context);
                           } else {
                              terminal = nextStep.evaluate(childObj, this.context);
                           }

                           if(terminal != null) {
                              if(pendingStageList == null) {
                                 this.walk(terminal, newParent, false, stepIdx + (nextRegistered?2:1), true);
                              } else {
                                 pendingStageList.append(terminal);
                              }
                           }
                        }
                     }
                  }
               } else {
                  // The loop ends at the LOCK marker, when the sequence stops running, or when the
                  // thread is interrupted.
                  for(index = 0; this.isRunning() && (child = com.dorlafen.json.Finder.getItem(current, index)) != JdbcTypes.LOCK && !Thread.currentThread().isInterrupted(); ++index) {
                     ++this.visitCount;
                     // With a yield interval of 99 the consumer gets a turn on visits 99, 199, 299
                     // and so on, once every 100 children.
                     if(this.visitCount % (long)(this.getYieldInterval() + 1) == (long)this.getYieldInterval()) {
                        this.yieldToConsumer();
                     }

                     Object matched;
                     if(compiledStep != null) {
                        matched = OpExpr.evalStep(child, compiledStep, this.context);
                     } else {
                        matched = nextStep.evaluate(child, this.context);
                     }

                     if(matched != null) {
                        if(pendingStageList == null) {
                           this.walk(matched, newParent, false, stepIdx + (nextRegistered?2:1), true);
                        } else {
                           pendingStageList.append(matched);
                        }
                     }
                  }

                  if(pendingStageList != null && pendingStageList.size() > 0) {
                     // Collected matches rejoin the walk once, at the next index with isPredicate
                     // set, so the dependent step sees all of them together.
                     this.walk(pendingStageList, newParent, true, stepIdx + 1, true);
                  }
               }

            }
         }
      }
   }

   private ObjectList currentResultNode() {
      // A single recorded parent is always used; with none or several, the last currentNode set by
      // the walk is used.
      return this.resultNodes.size() == 1?(ObjectList)this.resultNodes.get(0):this.currentNode;
   }

   @Override
   public void setResultAt(int pos, Object s) {
      // The value is also appended to the chosen parent list, and that parent is inserted at pos
      // so resultNodes stays aligned index for index.
      super.setResultAt(pos, s);
      ObjectList currentResult = this.currentResultNode();
      if(currentResult != null) {
         currentResult.append(s);
      }

      this.resultNodes.insert(pos, currentResult);
   }

   @Override
   public void addResult(Object s) {
      super.addResult(s);
      ObjectList currentResult = this.currentResultNode();
      if(currentResult != null) {
         currentResult.append(s);
      }

      this.resultNodes.append(currentResult);
   }

   @Override
   public int indexOfResult(Object s) {
      // A found value removes the matching entry from resultNodes and calls indexOf on that parent
      // with the value; a negative index leaves resultNodes untouched.
      int resultIndex = super.indexOfResult(s);
      if(resultIndex >= 0) {
         ObjectList result = (ObjectList)this.resultNodes.removeAndGet(resultIndex);
         if(result != null) {
            result.indexOf(s);
         }
      }

      return resultIndex;
   }

   @Override
   public void clearResults(Object o) {
      // Only a full clear is supported: each result is paired by index with its parent list and
      // passed to that list's indexOf, then both sequences are emptied.
      if(o != null) {
         throw new Error("Inner error subset element set");
      } else {
         int idx = 0;

         for(Object result = this.resultAt(idx); result != JdbcTypes.LOCK; result = this.resultAt(idx)) {
            ObjectList cur = (ObjectList)this.resultNodes.get(idx);
            if(cur != null) {
               cur.indexOf(result);
            }

            ++idx;
         }

         super.clearResults(o);
         this.resultNodes.clear();
      }
   }
}
