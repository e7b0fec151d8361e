/*
 * Modal dialog that asks the buyer for a positive price in the container's currency and reports it
 * back. The caller makes it visible, which blocks because the dialog is modal, then reads
 * getDialogResult and, if true, getUserPrice. Only Buy Now with an accepted price sets the result
 * to true; Cancel and the close box leave it false.
 */
package extractor;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import util.CurrencyUtils;

public class InputPriceDlg extends JDialog
{
	public InputPriceDlg (String currencyCode)
	{
		this.currencyCode = currencyCode;
		initGUI();
	}

	/**
	 * Tries a plain decimal first, so "12.5" is accepted at once, then falls back to the same
	 * currency format that prefilled the box, so text in that format also parses. If both parses
	 * fail, userPrice keeps its prior value, which is 0.0 or an earlier rejected value, and the
	 * positive check below turns it away.
	 */
	public void btnBuyNowClick(ActionEvent e)
	{
		String text = txtPrice.getText();
		if (text.length() == 0)
			return;

		boolean succeeded = false;

		try
		{
			userPrice = Double.parseDouble(text);
			succeeded = true;
		}
		catch (NumberFormatException exception)
		{
			exception.printStackTrace();
		}

		NumberFormat currencyFormat = CurrencyUtils.getCurrencyFormat(currencyCode);

		if (!succeeded)
		{
			try
			{
				userPrice = currencyFormat.parse(text).doubleValue();
			}
			catch (ParseException e1)
			{
				e1.printStackTrace();
			}
		}

		// Zero and negative prices are rejected, so the prefilled formatted zero cannot be
		// confirmed unchanged.
		if (userPrice <= 0)
		{
			JOptionPane.showMessageDialog(null, "Please enter a legitimate value.");
			return;
		}

		dialogResult = true;
		setVisible(false);
		dispose();
	}

	public void btnCancelClick(ActionEvent e)
	{
		dialogResult = false;
		setVisible(false);
		dispose();
	}

	private void initGUI()
	{
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent evt)
			{
				closeDialog(evt);
			}
		});

		pack();
		setResizable(false);
		setModal(true);
		setBounds(new Rectangle(0, 0, 450, 116));
		setLocationRelativeTo(null);
		getContentPane().setLayout(null);
		getContentPane().add(lblEnterPrice);
		getContentPane().add(txtPrice);
		getContentPane().add(btnBuyNow);
		getContentPane().add(btnCancel);
		lblEnterPrice.setText("Please enter the price you would like to pay for this product:");
		lblEnterPrice.setBounds(new Rectangle(9, 7, 313, 20));
		txtPrice.setText("");
		txtPrice.setBounds(new Rectangle(349, 7, 86, 20));
		btnBuyNow.setText("Buy Now");
		btnBuyNow.setBounds(new Rectangle(114, 55, 109, 25));
		btnCancel.setText("Cancel");
		btnCancel.setBounds(new Rectangle(232, 55, 109, 25));
		btnBuyNow.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				btnBuyNowClick(e);
			}
		});
		btnCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				btnCancelClick(e);
			}
		});

		// Prefills with zero in the currency's own format, showing the buyer the expected input
		// style.
		NumberFormat currencyFormat = CurrencyUtils.getCurrencyFormat(currencyCode);
		txtPrice.setText(currencyFormat.format(0.0));
	}

	private void closeDialog(WindowEvent evt)
	{
		setVisible(false);
		dispose();
	}

	private boolean dialogResult = false;

	public boolean getDialogResult()
	{
		return dialogResult;
	}

	private double userPrice = 0.0;
	private String currencyCode;

	public double getUserPrice()
	{
		return userPrice;
	}

	private JLabel lblEnterPrice = new JLabel();
	private JTextField txtPrice = new JTextField();
	private JButton btnBuyNow = new JButton();
	private JButton btnCancel = new JButton();
}
