package com.valsalia.sql;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * 
 * 提供对 XaManager 类进行事务管理的功能
 * 
 */
public class XaResourceAdapter implements XAResource{
    private XaManager       manager;
    private int             transactionTimeout;
    private boolean         enlisted=true;
    
    /**
     * Every XA call is forwarded to this manager. The synchronized methods serialize calls made
     * through one adapter.
     */
    public XaResourceAdapter(XaManager manager){
        this.manager=manager;
    }
    
    /**
     * 取得事务有效时间
     * @return int
     * @throws XAException
     */
    public int getTransactionTimeout() throws XAException{
        return transactionTimeout;
    }
    
    /**
     * 设置事务有效时间
     * @param i int
     * @return boolean
     * @throws XAException
     */
    public boolean setTransactionTimeout(int i) throws XAException{
        // The timeout is only stored. The false result tells the transaction manager, per
        // XAResource, that it was not applied.
        this.transactionTimeout=i;
        return false;
    }
    
    /**
     * 判断 xaresource 是否与本函数所关联的 xaresource 一致
     * @param xaresource XAResource
     * @return boolean
     * @throws XAException
     */
    public synchronized boolean isSameRM(XAResource xaresource) throws XAException{
    	// Two adapters belong to one resource manager when their managers are equal; any other
    	// XAResource type never does.
    	if(xaresource instanceof XaResourceAdapter){
    		return manager.equals(((XaResourceAdapter)xaresource).manager);
    	}
        return false;
    }
    
    /**
     * 根据不同的 int 值，返回不同的 Xid[]的清单
     * @param i int
     * @return Xid[]
     * @throws XAException
     */
    public synchronized Xid[] recover(int i) throws XAException{
    	// Only TMSTARTRSCAN, TMENDRSCAN, both together, or TMNOFLAGS are accepted, and the flag
    	// does not change what the manager returns.
    	if((i&~(XAResource.TMSTARTRSCAN|XAResource.TMENDRSCAN))!=XAResource.TMNOFLAGS)
			throw new XAException(XAException.XAER_INVAL);
    	return manager.recover();
    }
    
    /**
     * 根据事务管理器对指定事务进行提交状态表决
     * @param xid Xid
     * @return int
     * @throws XAException
     */
    public synchronized int prepare(Xid xid) throws XAException{
    	// A null xid is rejected with XAER_INVAL before it reaches the manager; the xid methods
    	// below do the same.
    	if(xid==null)throw new XAException(XAException.XAER_INVAL);
    	return manager.prepare(xid);
    }
    
    /**
     * 忘记某个事务
     * @param xid Xid
     * @throws XAException
     */
    public synchronized void forget(Xid xid) throws XAException{
    	if(xid==null)throw new XAException(XAException.XAER_INVAL);
    	manager.forget(xid);
    }
    
    /**
     * 通知事务管理员回滚某个事务
     * @param xid Xid
     * @throws XAException
     */
    public synchronized void rollback(Xid xid) throws XAException{
    	if(xid==null)throw new XAException(XAException.XAER_INVAL);
    	manager.rollback(xid);
    }
    
    /**
     * 结束一个事务的分支, 根据第二个整形参数决定不同的事务终结方式
     * @param xid Xid
     * @param i int
     * @throws XAException
     */
    public synchronized void end(Xid xid, int i) throws XAException{
    	if(xid==null)throw new XAException(XAException.XAER_INVAL);
    	manager.end(xid,i);
    }
    
    /**
     * 根据 xid 的不同而对不同的事务分支进行处理,并且通过整形参数决定不同的事务处理方式
     * @param xid Xid
     * @param i int
     * @throws XAException
     */
    public synchronized void start(Xid xid, int i) throws XAException{
    	if(xid==null)throw new XAException(XAException.XAER_INVAL);
    	manager.start(xid,i);
    }
    
    /**
     * 提交某个事务
     * @param xid Xid
     * @param flag boolean
     * @throws XAException
     */
    public synchronized void commit(Xid xid, boolean flag) throws XAException{
    	if(xid==null)throw new XAException(XAException.XAER_INVAL);
        manager.commit(xid,flag);
    }
}
