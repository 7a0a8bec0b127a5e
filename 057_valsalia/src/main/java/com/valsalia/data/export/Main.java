/*
 * Starts the application by showing a new MainFrame on the event dispatch thread.
 */
package com.valsalia.data.export;

public class Main
{

	private Main()
	{
		super();
	}

	public static void main(String[] args)
	{
		java.awt.EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				new MainFrame().setVisible(true);
			}
		});
	}

}
