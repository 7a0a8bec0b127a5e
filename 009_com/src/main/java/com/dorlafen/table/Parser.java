/*
 * LR parser for the grammar whose values ActionExecutor builds. The static tables give rule sizes,
 * parse actions and gotos, which LRParser reads through the getters. Each reduction is delegated
 * to ActionExecutor, and tokens come from a VirtualEntry lexer fed by setSource.
 */
package com.dorlafen.table;

import com.dorlafen.global.ObjectStack;
import com.dorlafen.parser.LRParser;
import com.dorlafen.parser.Symbol;

import java.io.StringReader;

public class Parser extends LRParser
{
/**
 * Each pair holds the symbol a rule yields, the same number ActionExecutor gives its Symbol, and
 * the rule's length: rule 5 is {4, 3}, and rule 2, an empty list, is {3, 0}.
 */
protected static final short[][] ruleSizes={
	{ 0 , 2 }, { 2 , 3 }, { 3 , 0 }, { 3 , 1 }, 
	{ 4 , 1 }, { 4 , 3 }, { 1 , 1 }, { 1 , 1 }, 
	{ 1 , 1 }, { 1 , 1 }, { 1 , 1 }, { 1 , 1 }, 
	{ 1 , 1 }};

protected static final short[][] parseActions={
	{ 2 , 2 , -1 , 0 }, 
	{ 2 , 2 , 5 , 7 , 6 , 12 , 7 , 8 , 8 , 6 , 9 , 10 , 10 , 9 , -1 , -3 }, 
	{ 0 , 4 , -1 , 0 }, 
	{ -1 , -1 }, 
	{ -1 , -5 }, 
	{ -1 , -11 }, 
	{ -1 , -8 }, 
	{ -1 , -10 }, 
	{ -1 , -7 }, 
	{ -1 , -12 }, 
	{ -1 , -13 }, 
	{ -1 , -9 }, 
	{ 3 , 17 , -1 , 0 }, 
	{ 4 , 15 , -1 , -4 }, 
	{ 2 , 2 , 5 , 7 , 6 , 12 , 7 , 8 , 8 , 6 , 9 , 10 , 10 , 9 , -1 , 0 }, 
	{ -1 , -6 }, 
	{ -1 , -2 }};

protected static final short[][] gotoTable={
	{ 2 , 2 , -1 , -1 }, 
	{ 1 , 4 , 2 , 10 , 3 , 12 , 4 , 13 , -1 , -1 }, 
	{ -1 , -1 }, 
	{ -1 , -1 }, 
	{ -1 , -1 }, 
	{ -1 , -1 }, 
	{ -1 , -1 }, 
	{ -1 , -1 }, 
	{ -1 , -1 }, 
	{ -1 , -1 }, 
	{ -1 , -1 }, 
	{ -1 , -1 }, 
	{ -1 , -1 }, 
	{ -1 , -1 }, 
	{ 1 , 15 , 2 , 10 , -1 , -1 }, 
	{ -1 , -1 }, 
	{ -1 , -1 }};

protected ActionExecutor actions;
@Override
public short[][] getRuleSizes(){return ruleSizes;}
@Override
public short[][] getParseActions(){return parseActions;}
@Override
public short[][] getGotoTable(){return gotoTable;}
/**
 * actions exists only after initActions, so it must run before bindActions and any reduce.
 */
@Override
protected void initActions(){actions=new ActionExecutor();}
@Override
public Symbol reduce(int ruleNumber,LRParser parser,ObjectStack s,int index)throws Exception{return actions.execute(ruleNumber,parser,s,index);}
@Override
public int getStartState(){return 0;}
@Override
public int getEofState(){return 0;}
@Override
public int getErrorState(){return 0;}
@Override
public int getAcceptState(){return 1;}

@Override
public void bindActions()throws Exception
{
	actions.parser=this;
}
String source;
VirtualEntry lexer=new VirtualEntry();
@Override
public Symbol nextToken()throws Exception{return lexer.nextToken();}

/**
 * The lexer is given a new reader over the text, so this must be called before tokens are pulled
 * through nextToken.
 */
public void setSource(String source){
	this.source=source;
	lexer.setInput(new StringReader(this.source));
}
}
