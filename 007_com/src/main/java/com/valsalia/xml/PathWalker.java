/*
 * Evaluates a chain of path steps against a source node and gathers every result as a child of the
 * walker itself. The constructor starts the walker as a task, then either schedules it or runs it
 * at once. hasMore then walks all steps recursively through walkStep. For each gathered result,
 * collected keeps the container it came from at the same index, and the overridden add and remove
 * methods use that pairing to mirror each change into the container.
 */
package com.valsalia.xml;

import java.sql.SQLException;

public class PathWalker extends XmlNode {
	private XmlNode source;
	/**
	 * Parallel to the walker's children: entry i is the container of child i, or null when there
	 * was none.
	 */
	private com.dorlafen.global.ExprList collected;
	private Expression[] steps;
	private com.valsalia.xml.xpath.XPathOptions context;
	/**
	 * Counts results added by the walk; later removals never lower it.
	 */
	private int resultCount;
	private com.dorlafen.global.TreeNode lastContainer;
	/**
	 * Counts elements visited in the step loops and paces the calls to step().
	 */
	private long visitCount;

	/**
	 * The node is named after the last step's expression string, so steps must hold at least one
	 * step; it also copies the source's node type.
	 */
	public PathWalker(XmlNode source, Expression[] steps, com.valsalia.xml.xpath.XPathOptions context, com.dorlafen.global.TaskQueue callback, boolean async) {
		super(new QualifiedName(steps[steps.length - 1].toExpressionString(true)));
		setNodeType(source.getNodeType());
		this.source = source;
		this.collected = new com.dorlafen.global.ExprList(100);
		this.steps = steps;
		this.context = context;
		this.start(this, callback);
		this.setTimeout(1000);
		if (async) {
			this.schedule();
		} else {
			this.run();
		}
	}

	/**
	 * Runs the complete walk in one call, starting at step 0 with no container, then stops the
	 * task and reports true.
	 */
	protected boolean hasMore() throws SQLException {
		this.walkStep(this.source, (com.dorlafen.global.TreeNode)null, false, 0, false);
		this.stop();
		return true;
	}

	public int getResultCount() {
		return this.resultCount;
	}

	public com.dorlafen.global.TreeNode getLastContainer() {
		return this.lastContainer;
	}

	private static Expression unwrapStep(Expression step) {
		if (step instanceof com.valsalia.xml.xpath.FilterExpression) {
			step = ((com.valsalia.xml.xpath.FilterExpression)step).getExpr();
		}

		return step;
	}

	private static com.valsalia.xml.xpath.FilterExpression asWrapperStep(Expression step) {
		if (step instanceof com.valsalia.xml.xpath.FilterExpression) {
			return (com.valsalia.xml.xpath.FilterExpression)step;
		} else {
			return null;
		}
	}

	private static boolean isSequenceType(Object value) {
		if (value instanceof com.dorlafen.global.TreeNode) {
			switch(((com.dorlafen.global.TreeNode)value).getType()) {
			case 31:
			case 32:
				return true;
			}
		}

		return false;
	}

	/**
	 * container is the node the item was taken from. evaluated means the item is already the
	 * current step's result and is not evaluated again. unpacked means the item was already taken
	 * out of a container and must not be expanded again.
	 */
	private void walkStep(Object item, com.dorlafen.global.TreeNode container, boolean evaluated, int stepIndex, boolean unpacked) {
		if (stepIndex == this.steps.length) {
			// past the last step: record the result, expanding a container unless it was already unpacked
			if (!unpacked && item instanceof com.dorlafen.global.TreeNode) {
				com.dorlafen.global.TreeNode sequence = (com.dorlafen.global.TreeNode)item;
				switch(sequence.getType()) {
				case 33:
				case 35:
					int index = 0;
					this.lastContainer = sequence;

					Object element;
					// Example: a type-33 sequence with three elements adds three results, raises
					// resultCount by 3 and records the sequence three times in collected; an empty
					// one adds nothing.
					while((element = com.dorlafen.json.JsonUtils.elementAt(sequence, index)) != com.dorlafen.global.Sentinels.END && !Thread.currentThread().isInterrupted()) {
						++this.resultCount;
						// super.appendValue is used so that walked results are not copied back into their
						// containers, which the overridden add would do.
						super.appendValue(element);
						this.collected.add(sequence);
						++index;
					}

					return;
				}
			}

			// Any other item is a single result; its container may be null, and lastContainer
			// changes only for a real container.
			++this.resultCount;
			super.appendValue(item);
			this.collected.add(container);
			if (container instanceof com.dorlafen.global.TreeNode) {
				this.lastContainer = container;
			}

		} else {
			Expression step = this.steps[stepIndex];
			com.valsalia.xml.xpath.FilterExpression wrapper = asWrapperStep(step);
			com.dorlafen.global.ExprList predicates = null;
			if (wrapper != null) {
				predicates = wrapper.getNumericPredicates();
			}

			// Without numeric predicates, a step that returns a new non-null value passes it
			// straight to the next step. Only a step that returns the item itself reaches the
			// element-by-element walk below, and a null result ends this branch.
			Object result = item;
			if (!evaluated) {
				if (predicates != null) {
					result = wrapper.getExpr().evaluate(item, this.context);
				} else {
					result = step.evaluate(item, this.context);
					if (result != item && result != null) {
						this.walkStep(result, container, false, stepIndex + 1, false);
						return;
					}
				}
			}

			if (result != null) {
				com.dorlafen.global.TreeNode parentItem = item instanceof com.dorlafen.global.TreeNode ? (com.dorlafen.global.TreeNode)item : null;
				int type;
				Object value;
				// On the last step, a type-33 result is spread into its non-null elements, each of
				// which ends the walk as an unpacked result. A type of 0 borrows the parent's
				// type, and an empty sequence records the original item instead.
				if (stepIndex + 1 == this.steps.length && !evaluated) {
					if (result instanceof com.dorlafen.global.TreeNode) {
						type = ((com.dorlafen.global.TreeNode)result).getType();
						if (type == 0 && parentItem != null) {
							type = parentItem.getType();
						}

						switch(type) {
						case 33:
							int index = 0;

							while((value = com.dorlafen.json.JsonUtils.elementAt(result, index)) != com.dorlafen.global.Sentinels.END && !Thread.currentThread().isInterrupted()) {
								if (value != null) {
									this.walkStep(value, parentItem, false, stepIndex + 1, true);
								}

								++index;
							}

							if (index == 0) {
								this.walkStep(item, parentItem, false, stepIndex + 1, false);
							}
							break;
						default:
							this.walkStep(result, parentItem, false, stepIndex + 1, false);
						}
					} else {
						this.walkStep(result, parentItem, false, stepIndex + 1, false);
					}

				} else {
					com.valsalia.xml.xpath.LocationStep locationStep = null;
					// When this is the last step, nextStep falls back to the current step.
					// nextStepUsed records whether the following step was used up here, so the
					// walk on then jumps two steps.
					byte nextStepUsed = 0;
					Expression nextStep;
					if (stepIndex + 1 < this.steps.length) {
						nextStep = this.steps[stepIndex + 1];
						nextStepUsed = 1;
					} else {
						nextStep = this.steps[stepIndex];
					}

					if (stepIndex + 1 < this.steps.length && com.valsalia.xml.xpath.XPathUtils.isPathExpression(this.steps[stepIndex + 1])) {
						this.walkStep(result, parentItem, false, stepIndex + 1, false);
						return;
					}

					nextStep = unwrapStep(nextStep);
					// A location step is built only for already evaluated input that has a
					// following step.
					if (evaluated && nextStepUsed != 0) {
						locationStep = com.valsalia.xml.xpath.TableContext.createStep(nextStep, com.valsalia.xml.xpath.XPathUtils.isPathExpression(nextStep));
					}

					// results are buffered when the following step filters them as a whole
					com.dorlafen.global.ExprList buffer = null;
					if (!evaluated && stepIndex + 1 < this.steps.length) {
						com.valsalia.xml.xpath.FilterExpression nextWrapper = asWrapperStep(this.steps[stepIndex + 1]);
						if (nextWrapper != null && nextWrapper.hasPredicates()) {
							buffer = new com.dorlafen.global.ExprList();
						}
					}

					int index;
					Number position;
					if (predicates != null) {
						for(index = 0; this.isActive() && index < predicates.size(); ++index) {
							++this.visitCount;
							// Each numeric predicate value is a 1-based position: a value of 3
							// reads elementAt(result, 2). Values that are not numbers are ignored,
							// and positions past the end return END and are skipped.
							value = com.valsalia.xml.xpath.XPathUtils.evaluateExpression(item, (Expression)predicates.get(index), this.context);
							if (value instanceof Number) {
								position = (Number)value;
								Object element = com.dorlafen.json.JsonUtils.elementAt(result, position.intValue() - 1);
								if (element != com.dorlafen.global.Sentinels.END) {
									if (locationStep != null) {
										value = com.valsalia.xml.xpath.XPathUtils.evaluateExpression(element, locationStep, this.context);
									} else {
										value = nextStep.evaluate(element, this.context);
									}

									if (value != null) {
										if (buffer == null) {
											// Example: with five steps and stepIndex 1, results go
											// to step 3 when the next step was used up here, and
											// to step 2 otherwise.
											this.walkStep(value, parentItem, false, stepIndex + (nextStepUsed != 0 ? 2 : 1), true);
										} else {
											buffer.add(value);
										}
									}
								}
							}
						}
					} else {
						// Here result is the same object as item, so walking item's elements walks
						// the result.
						for(index = 0; this.isActive() && (value = com.dorlafen.json.JsonUtils.elementAt(item, index)) != com.dorlafen.global.Sentinels.END && !Thread.currentThread().isInterrupted(); ++index) {
							++this.visitCount;
							// hand over a batch every getBatchSize() + 1 visits
							if (this.visitCount % (long)(this.getTimeout() + 1) == (long)this.getTimeout()) {
								this.step();
							}

							if (locationStep != null) {
								value = com.valsalia.xml.xpath.XPathUtils.evaluateExpression(value, locationStep, this.context);
							} else {
								value = nextStep.evaluate(value, this.context);
							}

							if (value != null) {
								if (buffer == null) {
									this.walkStep(value, parentItem, false, stepIndex + (nextStepUsed != 0 ? 2 : 1), true);
								} else {
									buffer.add(value);
								}
							}
						}

						// The buffered values are walked once as a single evaluated input at the
						// next step.
						if (buffer != null && buffer.size() > 0) {
							this.walkStep(buffer, parentItem, true, stepIndex + 1, true);
						}
					}
				}

			}
		}
	}

	/**
	 * When collected holds exactly one entry, that container is used; otherwise the last container
	 * seen is used, which may be null.
	 */
	private com.dorlafen.global.TreeNode currentContainer() {
		if (this.collected.size() == 1) {
			return (com.dorlafen.global.TreeNode)this.collected.get(0);
		} else {
			return this.lastContainer != null ? this.lastContainer : null;
		}
	}

	/**
	 * The container goes in at the same index as the child so that collected stays aligned; a null
	 * container is recorded too.
	 */
	public void setChildValue(int index, Object element) {
		super.setChildValue(index, element);
		com.dorlafen.global.TreeNode container = this.currentContainer();
		if (container != null) {
			container.addChild(element);
		}

		this.collected.insert(index, container);
	}

	public void appendValue(Object element) {
		super.appendValue(element);
		com.dorlafen.global.TreeNode container = this.currentContainer();
		if (container != null) {
			container.addChild(element);
		}

		this.collected.add(container);
	}

	/**
	 * A non-negative index drops the paired container at the same position and removes the element
	 * from it; a negative index changes nothing further.
	 */
	public int removeChild(Object element) {
		int index = super.removeChild(element);
		if (index >= 0) {
			com.dorlafen.global.TreeNode container = (com.dorlafen.global.TreeNode)this.collected.removeAt(index);
			if (container != null) {
				container.removeChild(element);
			}
		}

		return index;
	}

	/**
	 * Only a null argument is accepted. Each child is first removed from its recorded container,
	 * then the walker's value and the collected list are cleared.
	 */
	public void clearAll(Object element) {
		if (element != null) {
			throw new Error("Inner error subset element set");
		} else {
			int index = 0;

			Object current;
			while((current = this.getChild(index)) != com.dorlafen.global.Sentinels.END) {
				com.dorlafen.global.TreeNode container = (com.dorlafen.global.TreeNode)this.collected.get(index);
				if (container != null) {
					container.removeChild(current);
				}

				++index;
			}

			super.setValue(element);
			this.collected.clear();
		}
	}
}
