/*
 * Logs the phone into account 10001001, opens one item under 银证转账, and drives the bank transfer,
 * bank balance, record, allocate and sweep pages. Each test checks the screen text and then the
 * balances in the server's TradeBook and BankBook. The seed gives the account 100000.00 cash and a
 * first bank holding 50000.00 with bank password 123456. The fund password the securities-side
 * pages ask for is 222222.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import host.Phone;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.BankBook;
import server.BrokerServer;
import server.TradeBook;
import util.KUtils;

/** Bank transfers: bank and securities transfer, bank balance, records, capital allocate and sweep. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TransferJobsTest {

	private final BrokerServer server = new BrokerServer(new File("stubs/data"));
	private Phone phone;

	@After
	public void tearDown() {
		phone.close();
		server.stop();
	}

	private TradeBook.Account account() {
		return TradeBook.of(server.getState()).find("10001001");
	}

	/**
	 * Balance of the account's first bank, the one the transfers in these tests move money to and
	 * from.
	 */
	private String bank() {
		return account().banks.get(0).balance.toPlainString();
	}

	/** Phone login, trade login, then the trade menu's transfer item (the bank list loads) and the item. */
	private void open(String item) throws Exception {
		phone = new Phone(server.start(0));
		phone.type("edit_my_phone", "13800000001");
		phone.tap("btn_login");
		phone.tap("king_btn_trade");
		phone.type("edit_account", "10001001");
		phone.type("edit_psw", "111111");
		// Takes the captcha from KUtils.validateCode instead of reading it off the screen.
		phone.type("edit_valicode", KUtils.validateCode);
		phone.tap("btn_login");
		phone.tap("银证转账");
		phone.tap(item);
	}

	/** On the transfer page: the passwords (null = row not filled), the amount, submit and confirm. */
	private void transfer(String bankPassword, String fundPassword, String amount) throws Exception {
		// Bank-to-securities asks for the bank password and securities-to-bank for the fund
		// password, so each caller fills only its own row.
		if (bankPassword != null)
			phone.type("edit_bank_password", bankPassword);
		if (fundPassword != null)
			phone.type("edit_funds_password", fundPassword);
		phone.type("edit_transfer_sum", amount);
		phone.tap("btn_submit");
		phone.dialog("确认");
	}

	@Test
	public void bankToSecuritiesShowsInBankBalance() throws Exception {
		open("银行转证券");
		transfer("123456", null, "1000");
		String s = phone.show();
		assertTrue(s, s.contains("您的申请已提交,合同号是"));
		// 1000 moves the bank's 50000.00 to 49000.00 and cash from 100000.00 to 101000.00.
		assertEquals("101000.00", account().cash.toPlainString());
		phone.back();
		phone.tap("银行余额");
		phone.type("edit_bank_password", "123456");
		phone.tap("btn_submit");
		assertTrue(phone.show(), phone.show().contains("目前资金可用数(银行余额)为：49000.00 人民币(RMB)"));
	}

	@Test
	public void securitiesToBankIsListedInRecords() throws Exception {
		open("证券转银行");
		transfer(null, "222222", "2000");
		// 2000 goes the other way: cash 100000.00 to 98000.00, bank 50000.00 to 52000.00, and the
		// record lists the new bank balance.
		assertEquals("98000.00", account().cash.toPlainString());
		assertEquals("52000.00", bank());
		phone.back();
		phone.tap("转账查询");
		String s = phone.show();
		assertTrue(s, s.contains("银证转账流水") && s.contains("证券转银行") && s.contains("2000.00")
				&& s.contains("52000.00"));
	}

	/** An allocate amount of just "." counts as zero and is refused; 1000 is moved. */
	@Test
	public void allocateMovesMoneyBetweenFundAccounts() throws Exception {
		open("资金调拨");
		phone.type("Spinner_capital_in_account", "10001011");
		phone.type("edit_out_password", "222222");
		phone.type("edit_capital_out_money", ".");
		phone.tap("btn_submit");
		assertTrue(phone.show(), phone.show().contains("转出金额不能为零！"));
		phone.dialog("OK");
		phone.type("edit_out_password", "222222");
		phone.type("edit_capital_out_money", "1000");
		phone.tap("btn_submit");
		assertTrue(phone.show(), phone.show().contains("资金调拨成功"));
		assertEquals("99000.00", account().cash.toPlainString());
		// 1000 leaves the main account's 100000.00 as 99000.00 and raises fund account 10001011
		// from 20000.00 to 21000.00.
		assertEquals("21000.00", BankBook.of(server.getState()).fund("10001001", "10001011").balance.toPlainString());
	}

	@Test
	public void sweepGathersIntoMainAccount() throws Exception {
		open("资金归集");
		// The page prefills 25000.00, the total the sweep gathers from two fund accounts; 10001011
		// holds 20000.00 of it, per the allocate test. Afterwards cash reads 100000.00 + 25000.00
		// = 125000.00.
		assertTrue(phone.show(), phone.show().contains("#edit_do_transfer_money EditText \"25000.00\""));
		phone.tap("btn_submit");
		phone.dialog("确定");
		assertTrue(phone.show(), phone.show().contains("汇集金额：25000.00\\n汇集笔数：2"));
		phone.dialog("OK");
		phone.menu("资金账户明细");
		String s = phone.show();
		assertTrue(s, s.contains("资金账户明细") && s.contains("125000.00") && s.contains("0.00"));
		assertEquals("125000.00", account().cash.toPlainString());
	}

	@Test
	public void allocationRecordsAndHistoryList() throws Exception {
		open("资金归集");
		phone.tap("btn_submit");
		phone.dialog("确定");
		phone.dialog("OK");
		phone.back();
		phone.tap("资金划拨流水");
		assertTrue(phone.show(), phone.show().contains("资金划拨流水") && phone.show().contains("10001012"));
		phone.menu("历史调拨流水");
		phone.dialog("OK");
		assertTrue(phone.show(), phone.show().contains("资金归集") && phone.show().contains("20000.00"));
	}

	@Test
	public void emptyAmountIsAskedFor() throws Exception {
		open("银行转证券");
		phone.type("edit_bank_password", "123456");
		phone.tap("btn_submit");
		assertTrue(phone.show(), phone.show().contains("请您输入转账金额！"));
	}

	@Test
	public void wrongBankPasswordIsRefused() throws Exception {
		open("银行转证券");
		transfer("000000", null, "1000");
		assertTrue(phone.show(), phone.show().contains("银行密码错误"));
		// A wrong bank password leaves the bank at 50000.00.
		assertEquals("50000.00", bank());
	}

	@Test
	public void amountAboveBankBalanceIsRefused() throws Exception {
		open("银行转证券");
		// 60000 is above the 50000.00 bank balance, so cash stays 100000.00.
		transfer("123456", null, "60000");
		assertTrue(phone.show(), phone.show().contains("银行余额不足"));
		assertEquals("100000.00", account().cash.toPlainString());
	}

	@Test
	public void allocateWithWrongPasswordIsRefused() throws Exception {
		open("资金调拨");
		phone.type("Spinner_capital_in_account", "10001012");
		// A wrong out-account password leaves cash at 100000.00.
		phone.type("edit_out_password", "000000");
		phone.type("edit_capital_out_money", "1000");
		phone.tap("btn_submit");
		assertTrue(phone.show(), phone.show().contains("转出账号密码错误"));
		assertEquals("100000.00", account().cash.toPlainString());
	}
}
