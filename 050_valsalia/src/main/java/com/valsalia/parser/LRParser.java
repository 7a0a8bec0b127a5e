/*
 * Drives a table-driven LR parse: subclasses supply the tables, the start state, tokens through
 * createState() and semantic actions through reduce(), and parse() runs the shift/reduce loop over
 * a stack of Symbol objects whose state field holds the LR state. Actions are looked up in
 * gotoTable, gotoes after a reduce in ruleTable, and each production's left-hand symbol and handle
 * length in actionTable. On a syntax error, shift() pops to a state that can shift
 * getCurrentSymbol() and pushes a symbol for it. It then buffers four lookahead tokens and slides
 * that window until checkReduce() finds one that parses, and recoverAll() replays that window on
 * the real stack. Every lookup relies on parse() having loaded the tables first.
 */
package com.valsalia.parser;

import com.valsalia.global.ObjectStack;
import com.valsalia.global.SQLState;

public abstract class LRParser {

  /**
   * Number of lookahead tokens that error recovery buffers at once; it is read only through
   * getStackDepth(), which sizes frames and bounds advanceFrame().
   */
  private static final int STACK_SIZE = 4;

  /**
   * Set by stop(); the loops in parse() and recoverAll() end once it is true, and parse() clears
   * it before its loop, so an instance can parse again.
   */
  private boolean stopped = false;
  private ObjectStack parseStack = new ObjectStack();
  /**
   * The lookahead token not yet on the stack; each shift, and each token buffered by recovery,
   * replaces it with the next token from createState().
   */
  private Symbol currentState;
  /**
   * Window of buffered lookahead tokens for error recovery, and the position in it of the token
   * being tried; initFrames(), shiftFrames() and recoverAll() reset that position to 0.
   */
  private Symbol[] frames;
  private int frameIndex;
  /**
   * Count of symbols above the start symbol; it rises and falls with every push and pop and is
   * passed to reduce() as its last argument.
   */
  private int stackHeight;
  private int getStackDepth() { return STACK_SIZE; }

  /**
   * parse() loads these from the abstract getters: lookupAction() reads gotoTable, lookupGoto()
   * reads ruleTable, and row p of actionTable holds production p's left-hand symbol at [0] and its
   * handle length at [1].
   */
  private short[][] actionTable;
  private short[][] gotoTable;
  private short[][] ruleTable;

  protected abstract short[][] getActionTable();
  protected abstract short[][] getGotoTable();
  protected abstract short[][] getRuleTable();
  protected abstract int getStartState();
  protected abstract int getEofSymbol();
  protected abstract int getStackTop();
  protected abstract int getCurrentSymbol();

  public void stop() { stopped = true; }

  /**
   * Runs the action for production action and returns the symbol that replaces the handle; it is
   * called while the handle is still on parseStack, and the parser it receives lets it call
   * stop().
   */
  protected abstract Symbol reduce(
    int action,
    LRParser  parser,
    ObjectStack parseStack,
    int nStateNumber) throws Exception;

  protected void onStart() throws Exception{}
  protected abstract void init() throws Exception;
  public abstract Symbol createState() throws Exception;

  /**
   * Stops the parse, calls onError() with the original message, then always throws. When info is a
   * Symbol, its position replaces the message: a token with String value FROM and id 7 gives
   * "Syntax error:  Stopped parse at FROM(id7)", and one without a String value but with left 12
   * gives "... at character 12(id7)".
   */
  protected void reportError(String message, Object info)throws Exception{
    stop();
    onError(message, info);
    if(info != null && (info instanceof Symbol)){
      Symbol token = (Symbol)info;
      if(token.value != null &&
         (token.value instanceof String))
      {
        message = " Stopped parse at " + token.value +
          "(id" + token.id + ")";
      }
      else if(token.left != -1)
      message = " Stopped parse at character " + token.left +
        "(id" + token.id + ")";
    }
    throw SQLState.SQLException(
      "Syntax error: " + message, 172032);
  }

  protected void onError(String message, Object info){}

  /**
   * Only notifies onError(); it neither stops nor throws, so parse() goes on to try recovery.
   */
  public void reportSyntaxError(Symbol state){
    onError("Syntax error", state);
  }
  /**
   * Called when recovery fails; this default throws through reportError(), so the stop() after it
   * in parse() matters only for an override that returns.
   */
  protected void recover(Symbol state) throws Exception{
    reportError("Can't continue parse.", state); // Fatal error.
  }

  private final short lookupAction(int position, int token) {

    short[] action = gotoTable[position];

    // Rows hold (symbol, value) pairs; a short row is scanned in order, and the first pair whose
    // symbol equals the token or is -1 wins, so -1 acts as a default.
    if (action.length < 20){
      for (int i = 0; i < action.length; i++) {

        // The inner i++ moves to the value and the loop's own i++ moves to the next pair, so the
        // scan steps by two.
        short symbol = action[i++];
        if (symbol == token || symbol == -1)
          return action[i];
      }
      return 0;  // 0 indicates error
    }

    else // binary search
    {
      int left = 0;
      // Long rows are sorted pairs followed by one default element: for length 21, right = 9, so
      // the pairs in elements 0 to 19 are searched and element 20 is returned on a miss.
      int right = ((action.length - 1) / 2) - 1;

      while (left <= right) {

        int pos = (left + right) / 2;

        if (token == action[pos * 2])
          return action[pos * 2 + 1];
        else if (token > action[pos * 2])
          left = pos + 1;
        else
          right = pos - 1;
      }

      return action[action.length - 1];  // error transition
    }
  }

  /**
   * Uses the same pair scan as the short-row case of lookupAction(), but over ruleTable; a null
   * row or no match gives -1.
   */
  private final short lookupGoto(int state, int token) {

    short[] row = ruleTable[state];

    if (row == null)
      return -1;

    else
    {
      for (int i = 0; i < row.length; i++) {

        short symbol = row[i++];
        if (symbol == token || symbol == -1)
          return row[i];
      }
    }

    return -1;
  }

  /**
   * Returns the symbol from the latest reduce, or the stack top after a successful recovery; there
   * is no accept branch, so the loop ends only when stopped is set.
   */
  public Symbol parse() throws Exception {

    Symbol root = null;
    short toState;
    short hs;

    // initialize the action encoding and goto tables:
    actionTable = getActionTable();
    gotoTable = getGotoTable();
    ruleTable = getRuleTable();

    init();
    onStart();

    // read the first token:
    currentState = createState();

    // Set up variables so we are ready to begin the parse:
    parseStack.clear();
    parseStack.push(new Symbol(0, getStartState()));
    stackHeight = 0;
    stopped = false;

    // Main parse loop:
    while (!stopped) {

      toState =
        lookupAction(
          ((Symbol)parseStack.peek()).state,
          currentState.id);

      // A positive action shifts to state toState - 1, a negative one reduces by production
      // -toState - 1, and 0 is a syntax error.
      if (toState > 0) {

        // shift: store the target state, push the token and read the next one
        currentState.state = toState - 1;
        parseStack.push(currentState);
        ++stackHeight;
        currentState = createState();

      } else

      if (toState < 0) {

        // reduce
        root = reduce(
          -toState - 1,
          this, parseStack, stackHeight);

        // The handle is popped only after reduce() has run, so the action still sees it on the
        // stack together with the matching stackHeight.
        hs = actionTable[-toState - 1][0];
        short handleSize = actionTable[-toState - 1][1];

        for (int i = 0; i < handleSize; i++) {

          parseStack.pop();
          --stackHeight;
        }

        // The goto comes from the state the pops uncovered and is stored as is, without the minus
        // one a shift applies.
        root.state =
          lookupGoto(
            ((Symbol)parseStack.peek()).state,
            hs);

        parseStack.push(root);
        ++stackHeight;

      } else

      if (toState == 0) {
        // error
        reportSyntaxError(currentState);
        // On success the loop resumes with the stack that recovery built and with currentState,
        // the token after the buffered window.
        if (!shift())
        {
            recover(currentState);
            stop();
        }
        else
          root = (Symbol)parseStack.peek();
      }
    } // end of main loop

    return root;
  }

  /**
   * Returns false when no state on the stack can shift getCurrentSymbol(), or when the window's
   * first token reaches getStackTop() before any window passes checkReduce().
   */
  private boolean shift() throws Exception{

    // insert new state:
    if (!insertState())
      return false;

    // this call will read ahead
    // getStackDepth() tokens:
    initFrames();

    // Each failed check drops the oldest buffered token and reads one more, so recovery skips
    // input one token at a time.
    while (!checkReduce()) {
      // test for stack end:
      if (frames[0].id == getStackTop())
        return false;
      shiftFrames();
    }

    recoverAll();

    return true;
  }

  /**
   * True only when the top state's entry for getCurrentSymbol() is a shift; reduce and error
   * entries give false.
   */
  protected boolean canReduce() {

    short action = lookupAction(
      ((Symbol)parseStack.peek()).state,
      getCurrentSymbol());

    if (action > 0)
      return true;
    else
      return false;
  }

  /**
   * Pops states until one can shift getCurrentSymbol(), then pushes a new symbol for it that spans
   * from the left of the last popped symbol to the right of the original top; it returns false if
   * the stack empties first.
   */
  private boolean insertState() {

    short action;
    int svLNumber = ((Symbol)parseStack.peek()).right;
    int lNumber = ((Symbol)parseStack.peek()).left;
    Symbol root;

    while (!canReduce()) {

      // pop until state allows reduction:
      lNumber = ((Symbol)parseStack.pop()).left;
      --stackHeight;

      if (parseStack.isEmpty())
        return false;
    }

    action = lookupAction(
               ((Symbol)parseStack.peek()).state,
               getCurrentSymbol());

    root = new Symbol(getCurrentSymbol(), lNumber, svLNumber);

    // a positive action is a shift; the descriptor keeps action - 1 as its state
    root.state = action - 1;
    parseStack.push(root);
    ++stackHeight;

    return true;
  }

  private void initFrames()throws Exception {

    // Reads getStackDepth() tokens, starting with the current lookahead, so afterwards
    // currentState is the token that follows the window.
    frames = new Symbol[getStackDepth()];

    for (int i = 0; i < getStackDepth(); i++) {

      frames[i] = currentState;

      // advance one token:
      currentState = createState();
    }

    frameIndex = 0;
  }

  private Symbol currentFrame()  { return frames[frameIndex]; }
  private boolean advanceFrame()  { return (++frameIndex < getStackDepth()); }

  /**
   * With depth 4, frames [a, b, c, d] and lookahead e become [b, c, d, e], and the token after e
   * becomes the lookahead.
   */
  protected void shiftFrames()throws Exception {

    // move each frame left by one position:
    for (int i = 1; i < getStackDepth(); i++)
      frames[i - 1] = frames[i];

    // add a new frame at the right end:
    frames[getStackDepth() - 1] = currentState;
    currentState = createState();

    frameIndex = 0;
  }

  /**
   * Trial-parses the window against the current stack without changing it: shifted and goto states
   * go onto the cursor's own stack, and popping past them reads older states from parseStack by
   * index. It returns true once every frame is shifted or a reduce by production getEofSymbol()
   * comes up, and false on an error entry.
   */
  private boolean checkReduce()throws Exception {

    short toState;

    ParseStackCursor cursor = new ParseStackCursor(parseStack);

    while (true) {

      toState = lookupAction(
                  cursor.next(),
                  currentFrame().id);

      if (toState == 0)
        return false;
      else if (toState > 0) {
        cursor.push(toState - 1);
        if (!advanceFrame())
          return true;
      } else {

        if (-toState - 1 == getEofSymbol())
          return true; // allow accept state

        short lhs =
          actionTable[-toState - 1][0];

        short handleSize =
          actionTable[-toState - 1][1];

        for (int i = 0; i < handleSize; i++)
          cursor.pop();

        cursor.push(lookupGoto(cursor.next(), lhs));
      }
    }
  }

  // parses the buffered frames after a successful error check

  private void recoverAll()throws Exception {

    // Repeats the shift and reduce steps of parse() on the frames that checkReduce() just
    // accepted, then returns so that the main loop carries on with currentState.
    Symbol root = null;
    short toState;
    short lhs;
    short handleSize;

    frameIndex = 0; // prepare for shift of frames

    while (!stopped) {

      toState =
        lookupAction(
          ((Symbol)parseStack.peek()).state,
          currentFrame().id);

      if (toState > 0) {

        currentFrame().state = toState - 1;
        parseStack.push(currentFrame());

        ++stackHeight;

        // Buffered frames are pushed as they are. After the last one, the main loop continues with
        // currentState, the token that follows the frames.
        if (!advanceFrame()) {
          return;
        }
      } else

      if (toState < 0) {

        root = reduce(
                 -toState - 1,
                 this, parseStack, stackHeight);
        lhs = actionTable[-toState - 1][0];
        handleSize = actionTable[-toState - 1][1];

        for (int i = 0; i < handleSize; i++) {
          parseStack.pop();
          --stackHeight;
        }

        root.state = lookupGoto(((Symbol)parseStack.peek()).state, lhs);
        parseStack.push(root);
        ++stackHeight;

      } else

      if (toState == 0) {

        // If no reduce has run yet, root is null and reportError() keeps the plain message; either
        // way, it stops the parse and throws.
        reportError("Syntax error", root);
        return;
      }
    } // end loop
  }
}
