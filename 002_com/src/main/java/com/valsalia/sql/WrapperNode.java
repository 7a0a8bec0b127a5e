package com.valsalia.sql;

/**
 * A command's plan that stands around another plan, inner, whose parameters are the command's
 * (HxttParameterMetaData walks into it). Written from HxttParameterMetaData (in no file).
 */
class WrapperNode extends PlanBase {
    protected PlanBase inner;

}
