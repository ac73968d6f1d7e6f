/*
 * The stand-in of the P2P lending server, P2PServiceHandel.ashx (part of StandInServer).
 * It keeps the P2P members (each may belong to a customer of the customer desk, whose balance is
 * the merchant account of the transfers), their balances, the products (loans open for bids),
 * investments, schemes, bank cards, orders and repayment plans in memory, starting from the seed
 * data in stubs/server/p2p.json, and computes every answer from that state and the request.
 * Envelope: {"flag": "0000" on success, "errorMessage": text, "data": ...}; parameter names are
 * matched case-insensitively (the client writes both "action" and "Action"); list answers are
 * data: {"PageCount", "List"}. Passwords come as the client's MD5; every P2P password (login, pay,
 * trade) is the member's one password, but the transfer in from the merchant account asks for the
 * merchant's pay password.
 */
package standin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class P2PDesk {
	private final StandInServer server;
	/** Members by MemberId; Password kept as the client's MD5. */
	public final Map<String, JSONObject> members = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
	/** Products (loans) by LoanID, in submit order; a loan's repayment plan is its "Stages". */
	public final Map<String, JSONObject> products = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
	public final List<JSONObject> investments = Collections.synchronizedList(new ArrayList<JSONObject>());
	public final List<JSONObject> schemes = new ArrayList<JSONObject>();
	/** Bank cards, recharge and cash orders, transfers: OrderType as in the notes list (0 充值 ... 7 转出). */
	public final List<JSONObject> cards = Collections.synchronizedList(new ArrayList<JSONObject>());
	public final List<JSONObject> orders = Collections.synchronizedList(new ArrayList<JSONObject>());
	/** Automatic bidding settings by member. */
	public final Map<String, JSONObject> autoBids = Collections.synchronizedMap(new HashMap<String, JSONObject>());
	/** The last SMS code sent to each phone (register) or for each order (recharge). */
	public final Map<String, String> codes = Collections.synchronizedMap(new HashMap<String, String>());
	/** Uploaded loan photos by file name. */
	public final Map<String, String> images = Collections.synchronizedMap(new HashMap<String, String>());
	private final Map<String, String> bankNames = new HashMap<String, String>();
	private final Random random = new Random();
	private int next = 1;

	P2PDesk(StandInServer server) throws JSONException {
		this.server = server;
		JSONObject seed;
		try {
			seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/p2p.json")), StandardCharsets.UTF_8));
			JSONArray banks = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
					StandardCharsets.UTF_8)).getJSONArray("banks");
			for (int i = 0; i < banks.length(); i++) {
				bankNames.put(banks.getJSONObject(i).getString("Code"), banks.getJSONObject(i).getString("Name"));
			}
		} catch (java.io.IOException e) {
			throw new JSONException("no P2P seed: " + e);
		}
		JSONArray list = seed.getJSONArray("members");
		for (int i = 0; i < list.length(); i++) {
			JSONObject m = list.getJSONObject(i);
			m.put("Password", Customers.md5(m.getString("Password")));
			members.put(m.getString("MemberId"), m);
			JSONObject c = server.customers.customer(m.getString("platMemberID"));
			if (c != null) {
				c.put("P2PAccountID", m.getString("MemberId"));
			}
		}
		list = seed.getJSONArray("schemes");
		for (int i = 0; i < list.length(); i++) {
			schemes.add(list.getJSONObject(i));
		}
		list = seed.getJSONArray("products");
		for (int i = 0; i < list.length(); i++) {
			JSONObject loan = list.getJSONObject(i);
			products.put(loan.getString("LoanID"), loan);
			if ("7".equals(loan.getString("Status"))) {
				plan(loan, loan.optInt("PaidTerms"));
			}
		}
		list = seed.getJSONArray("autoBids");
		for (int i = 0; i < list.length(); i++) {
			autoBids.put(list.getJSONObject(i).getString("mid"), list.getJSONObject(i));
		}
		list = seed.getJSONArray("cards");
		for (int i = 0; i < list.length(); i++) {
			cards.add(list.getJSONObject(i));
		}
		list = seed.getJSONArray("investments");
		for (int i = 0; i < list.length(); i++) {
			investments.add(list.getJSONObject(i).put("INVID", "I" + String.format("%05d", next++)));
		}
	}

	/** The whole reply to a request of the P2P client. */
	JSONObject answer(Map<String, String> params) throws JSONException {
		Map<String, String> p = new HashMap<String, String>();
		for (Map.Entry<String, String> e : params.entrySet()) {
			p.put(e.getKey().toLowerCase(), e.getValue());
		}
		String action = p.get("action");
		params.put("action", action);
		if ("Login".equals(action)) {
			return login(p);
		} else if ("verficode".equals(action)) {
			if (empty(p.get("phonenumber"))) {
				return fail("请输入手机号码");
			}
			codes.put(p.get("phonenumber"), String.format("%06d", random.nextInt(1000000)));
			return ok("验证码已发送", null);
		} else if ("Regesit".equals(action)) {
			return regist(p);
		} else if ("GetSiteStatistic".equals(action)) {
			return statistic();
		} else if ("loanlist_fb".equals(action)) {
			return productList(p);
		} else if ("loandetail_fb".equals(action)) {
			JSONObject loan = products.get(p.get("loanid"));
			return loan == null ? fail("项目不存在") : ok("请求完成", detail(loan));
		} else if ("investlist_loan".equals(action)) {
			return bidNotes(p);
		} else if ("GetLoanMemberInfo".equals(action)) {
			JSONObject loan = products.get(p.get("loanid"));
			return loan == null ? fail("项目不存在") : ok("请求完成", memberInfo(members.get(loan.getString("MemberId"))));
		} else if ("baseinfo".equals(action)) {
			JSONObject m = members.get(p.get("mid"));
			return m == null ? fail("会员不存在") : ok("请求完成", memberInfo(m));
		} else if ("GetLoanScheme".equals(action)) {
			return ok("请求完成", new JSONObject().put("Schemes", new JSONArray(schemes)));
		} else if ("updimg".equals(action)) {
			if (empty(p.get("data"))) {
				return fail("没有图片");
			}
			String name = "loan" + (next++) + ".png";
			images.put(name, p.get("data"));
			return ok("上传成功", new JSONObject().put("FileName", name));
		}
		JSONObject m = members.get(first(p, "p2pmemberid", "mid"));
		if (m == null) {
			return fail("会员不存在");
		}
		synchronized (this) {
			return memberAction(action, m, p);
		}
	}

	private JSONObject memberAction(String action, JSONObject m, Map<String, String> p) throws JSONException {
		String id = m.getString("MemberId");
		if ("balance".equals(action)) {
			JSONObject c = server.customers.customer(m.optString("platMemberID"));
			return ok("请求完成", new JSONObject().put("MemberName", m.getString("MemberName"))
					.put("Balance", m.getString("Balance")).put("SABalance", c == null ? "0.00" : c.getString("money")));
		} else if ("accountinfo".equals(action)) {
			return ok("请求完成", capital(m));
		} else if ("loanrecard".equals(action)) {
			List<JSONObject> loans = new ArrayList<JSONObject>();
			for (JSONObject loan : productsOf(null)) {
				if (loan.getString("MemberId").equals(id)) {
					loans.add(0, row(loan));
				}
			}
			return ok("请求完成", page(loans, p));
		} else if ("flow".equals(action)) {
			return flow(id, p);
		} else if ("stage".equals(action)) {
			return stages(id, p);
		} else if ("order".equals(action)) {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject o : new ArrayList<JSONObject>(orders)) {
				if (o.getString("MemberId").equals(id) && any(p.get("otype"), o.getString("OrderType"))
						&& any(p.get("status"), o.getString("Status"))) {
					found.add(0, o);
				}
			}
			return ok("请求完成", page(found, p));
		} else if ("loadAutoBid".equals(action)) {
			JSONObject bid = autoBids.get(id);
			return ok("请求完成", bid != null ? bid : new JSONObject().put("mid", id).put("account", "").put("mr", "")
					.put("rt", "").put("Minlimit", "").put("Maxlimit", "").put("Mrt", "").put("Status", "0"));
		} else if ("insertAutoBid".equals(action)) {
			JSONObject bid = new JSONObject().put("mid", id);
			for (String key : new String[] { "account", "mr", "rt", "Minlimit", "Maxlimit", "Mrt", "Status" }) {
				bid.put(key, p.get(key.toLowerCase()));
			}
			autoBids.put(id, bid);
			return ok("保存成功", null);
		} else if ("ModifyMember".equals(action)) {
			// the screens send the edited 姓名 as AccountName; the login name stays
			for (String key : new String[] { "Birthday", "Province", "City", "Industry", "IsMarried",
					"IncomeMoney", "RealName", "UserAccountID" }) {
				if (p.get(key.toLowerCase()) != null) {
					m.put(key, p.get(key.toLowerCase()));
				}
			}
			if (p.get("accountname") != null) {
				m.put("MemberName", p.get("accountname"));
			}
			return ok("修改成功", null);
		} else if ("GetBankCardList".equals(action)) {
			JSONArray list = new JSONArray();
			for (JSONObject card : new ArrayList<JSONObject>(cards)) {
				if (card.getString("MID").equals(id)) {
					list.put(card);
				}
			}
			return ok("请求完成", new JSONObject().put("MID", id).put("Status", p.get("status")).put("Cards", list));
		} else if ("UnBindBankCard".equals(action)) {
			JSONObject card = card(id, p.get("bankcardid"));
			if (card == null) {
				return fail("银行卡不存在");
			}
			cards.remove(card);
			return ok("解绑成功", null);
		}
		// the rest need the member's password
		String password = first(p, "password", "paypwd", "paypassword", "oldpassword");
		JSONObject merchant = server.customers.customer(m.optString("platMemberID"));
		// the transfer in takes the merchant's money, under the merchant's pay password
		String expected = "SysMoneyToP2p".equals(action) && merchant != null ? merchant.getString("payPassword")
				: m.getString("Password");
		if (password != null && !password.equals(expected)) {
			return fail("密码错误");
		}
		if ("ModifyPassword".equals(action)) {
			if (password == null || empty(p.get("newpassword"))) {
				return fail("密码不能为空");
			}
			m.put("Password", p.get("newpassword"));
			return ok("修改成功", null);
		} else if ("BindBankCard".equals(action) || "ModifyBankCard".equals(action)) {
			return bindCard(action, id, p);
		} else if ("AccountRecharge".equals(action)) {
			BigDecimal money = money(p.get("money"));
			if (money == null || card(id, p.get("bankcardid")) == null) {
				return fail(money == null ? "充值金额不正确" : "银行卡不存在");
			}
			JSONObject o = order(id, "0", money, "0", "", "充值").put("BankCardID", p.get("bankcardid"));
			return ok("下单成功", cashOrder(o));
		} else if ("SendOrderVerfiCode".equals(action)) {
			JSONObject o = orderOf(id, p.get("orderid"));
			if (o == null) {
				return fail("订单不存在");
			}
			codes.put(o.getString("OrderId"), String.format("%06d", random.nextInt(1000000)));
			return ok("验证码已发送", null);
		} else if ("PayRechargeOrder".equals(action)) {
			JSONObject o = orderOf(id, p.get("orderid"));
			if (o == null || !"0".equals(o.getString("Status"))) {
				return fail("订单不存在或已支付");
			}
			if (password == null || !String.valueOf(p.get("verficode")).equals(codes.get(o.getString("OrderId")))) {
				return fail(password == null ? "请输入支付密码" : "验证码错误");
			}
			add(m, new BigDecimal(o.getString("OrderMoney")));
			o.put("Status", "1");
			return ok("充值成功", new JSONObject().put("MID", id).put("OrderID", o.getString("OrderId")).put("OrderStatus", "1"));
		}
		if (password == null) {
			return fail("请输入密码");
		}
		if ("SysMoneyToP2p".equals(action) || "P2pMoneyToSys".equals(action)) {
			return transfer("SysMoneyToP2p".equals(action), m, p);
		} else if ("AccountDeposit".equals(action)) {
			BigDecimal money = money(p.get("money"));
			if (money == null || card(id, p.get("bankcardid")) == null) {
				return fail(money == null ? "提现金额不正确" : "银行卡不存在");
			}
			BigDecimal fee = new BigDecimal("2.00");
			if (!add(m, money.add(fee).negate())) {
				return fail("余额不足");
			}
			JSONObject o = order(id, "1", money, "0", "", "提现").put("BankCardID", p.get("bankcardid")).put("ShowXu", "2.00");
			return ok("提现申请已提交", cashOrder(o));
		} else if ("InvestLoan".equals(action)) {
			return invest(m, p);
		} else if ("RequestLoan".equals(action)) {
			return requestLoan(m, p);
		} else if ("RepaymentLoan".equals(action)) {
			return repay(m, p);
		}
		return fail("不支持的操作:" + action);
	}

	private JSONObject login(Map<String, String> p) throws JSONException {
		for (JSONObject m : new ArrayList<JSONObject>(members.values())) {
			if (m.getString("AccountName").equals(p.get("useraccount")) || m.getString("PhoneNumber").equals(p.get("useraccount"))) {
				if (!m.getString("Password").equals(p.get("password"))) {
					return fail("密码错误");
				}
				return ok("登录成功", new JSONObject().put("customerID", m.getString("platMemberID"))
						.put("P2PAccountID", m.getString("MemberId")).put("accountType", "1")
						.put("mobilePhone", m.getString("PhoneNumber")).put("name", m.getString("MemberName"))
						.put("age", m.getString("Birthday")).put("province", m.getString("Province"))
						.put("city", m.getString("City")).put("industry", m.getString("Industry"))
						.put("marriage", m.getString("IsMarried")).put("wage", m.getString("IncomeMoney")));
			}
		}
		return fail("账户不存在");
	}

	private synchronized JSONObject regist(Map<String, String> p) throws JSONException {
		String phone = p.get("phonenumber");
		if (empty(p.get("checkcode")) || !p.get("checkcode").equals(codes.get(phone))) {
			return fail("验证码错误");
		}
		for (JSONObject m : members.values()) {
			if (m.getString("AccountName").equals(p.get("accountname"))) {
				return fail("用户名已存在");
			}
			if (!empty(p.get("platmemberid")) && m.getString("platMemberID").equals(p.get("platmemberid"))) {
				return fail("该商户已开通理财账户");
			}
		}
		String id = String.format("P2P%08d", members.size() + 1);
		JSONObject m = new JSONObject().put("MemberId", id).put("platMemberID", text(p.get("platmemberid")))
				.put("AccountName", p.get("accountname")).put("Password", p.get("password")).put("PhoneNumber", phone)
				.put("MemberName", p.get("accountname")).put("Balance", "0.00").put("Freeze", "0.00").put("CreditLevel", "C");
		for (String key : new String[] { "RealName", "UserAccountID", "Birthday", "Province", "City", "Industry",
				"IsMarried", "IncomeMoney" }) {
			m.put(key, text(p.get(key.toLowerCase())));
		}
		members.put(id, m);
		JSONObject c = server.customers.customer(p.get("platmemberid"));
		if (c != null) {
			c.put("P2PAccountID", id);
		}
		codes.remove(phone);
		return ok("注册成功", new JSONObject().put("P2PMemberID", id));
	}

	/** Numbers and sums of the bids made today, yesterday, this month, last month, this year and ever. */
	private JSONObject statistic() throws JSONException {
		Calendar now = Calendar.getInstance();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat month = new SimpleDateFormat("yyyy-MM");
		String today = day.format(now.getTime());
		String thisMonth = month.format(now.getTime());
		String year = String.valueOf(now.get(Calendar.YEAR));
		now.add(Calendar.DAY_OF_MONTH, -1);
		String yesterday = day.format(now.getTime());
		now.add(Calendar.DAY_OF_MONTH, 1);
		now.add(Calendar.MONTH, -1);
		String lastMonth = month.format(now.getTime());
		String[] keys = { "Today", "Yesterday", "ThisMonth", "LastMonth", "Year", "History" };
		String[] prefixes = { today, yesterday, thisMonth, lastMonth, year, "" };
		JSONObject data = new JSONObject();
		for (int k = 0; k < keys.length; k++) {
			int count = 0;
			BigDecimal sum = BigDecimal.ZERO;
			for (JSONObject bid : new ArrayList<JSONObject>(investments)) {
				if (bid.getString("InvestTime").startsWith(prefixes[k])) {
					count++;
					sum = sum.add(new BigDecimal(bid.getString("InvestMoney")));
				}
			}
			data.put(keys[k] + "Count", count).put(keys[k] + "Money", sum.setScale(2).toPlainString());
		}
		return ok("请求完成", data);
	}

	/** Products of all members, or those the given member bid on; filtered by status and IsTop. */
	private JSONObject productList(Map<String, String> p) throws JSONException {
		String member = p.get("p2pmemberid");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject loan : productsOf(empty(member) ? null : member)) {
			if (any(p.get("status"), loan.getString("Status")) && ("1".equals(p.get("istop")) ? "1".equals(loan.optString("IsTop")) : true)
					&& !"1".equals(loan.getString("Status"))) {
				found.add(0, row(loan));
			}
		}
		return ok("请求完成", page(found, p));
	}

	private List<JSONObject> productsOf(String investor) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		synchronized (products) {
			for (JSONObject loan : products.values()) {
				if (investor == null || bidsOn(loan.getString("LoanID"), investor).size() > 0) {
					found.add(loan);
				}
			}
		}
		return found;
	}

	private List<JSONObject> bidsOn(String loanId, String investor) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject bid : new ArrayList<JSONObject>(investments)) {
			if (bid.getString("LoanID").equals(loanId) && (investor == null || bid.getString("MemberId").equals(investor))) {
				found.add(0, bid);
			}
		}
		return found;
	}

	/** A product as the list rows read it (ProductListEnity). */
	private JSONObject row(JSONObject loan) throws JSONException {
		int status = Integer.parseInt(loan.getString("Status"));
		return new JSONObject().put("LoanID", loan.getString("LoanID")).put("Name", loan.getString("Name"))
				.put("MemberId", loan.getString("MemberId")).put("MainImage", "").put("LoanMoney", loan.getString("LoanMoney"))
				.put("YieldRate", loan.getString("YieldRate")).put("LoanExpect", loan.getString("LoanExpect"))
				.put("ArLoanMoney", loan.getString("ArLoanMoney")).put("Status", status)
				.put("MatterType", Integer.parseInt(loan.optString("MatterType", "2"))).put("SubmitTime", loan.getString("SubmitTime"))
				.put("FangKuan", status >= 7 && status <= 11 ? 1 : 0).put("ReNew", 0).put("PendStatus", status == 1 ? 0 : 1)
				.put("InvestStatus", buyable(loan) ? 0 : 1);
	}

	private boolean buyable(JSONObject loan) throws JSONException {
		return "6".equals(loan.getString("Status"))
				&& new BigDecimal(loan.getString("ArLoanMoney")).compareTo(new BigDecimal(loan.getString("LoanMoney"))) < 0;
	}

	private JSONObject detail(JSONObject loan) throws JSONException {
		JSONObject d = new JSONObject().put("LoanId", loan.getString("LoanID")).put("TenderTime", loan.getString("SubmitTime"))
				.put("InvestStatus", buyable(loan) ? 0 : 1);
		for (String key : new String[] { "Name", "LoanMoney", "YieldRate", "LoanExpect", "RepaymentType", "ArLoanMoney",
				"MemberId", "Status", "MatterType", "MarketValue", "BuyDate", "HAddress", "HSize", "Brand", "Mileage", "Model" }) {
			d.put(key, loan.optString(key));
		}
		return d;
	}

	private JSONObject bidNotes(Map<String, String> p) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject bid : bidsOn(p.get("loanid"), null)) {
			JSONObject investor = members.get(bid.getString("MemberId"));
			found.add(new JSONObject(bid.toString()).put("LoanId", bid.getString("LoanID"))
					.put("Name", products.get(bid.getString("LoanID")).getString("Name")).put("Status", 1)
					.put("MemberName", investor == null ? "" : investor.getString("MemberName")));
		}
		return ok("请求完成", page(found, p));
	}

	private JSONObject memberInfo(JSONObject m) throws JSONException {
		int total = 0, faBu = 0, fangKuan = 0, complate = 0;
		for (JSONObject loan : productsOf(null)) {
			if (loan.getString("MemberId").equals(m.getString("MemberId"))) {
				int status = Integer.parseInt(loan.getString("Status"));
				total++;
				faBu += status >= 6 ? 1 : 0;
				fangKuan += status >= 7 && status <= 11 ? 1 : 0;
				complate += status >= 9 && status <= 11 ? 1 : 0;
			}
		}
		JSONObject info = new JSONObject().put("IncomeOfYear", m.optString("IncomeMoney")).put("LoanTotal", total)
				.put("LoanFaBu", faBu).put("LoanFangKuan", fangKuan).put("LoanComplate", complate).put("LoanYuQi", 0)
				.put("Assets", m.getString("Balance"));
		for (String key : new String[] { "MemberId", "MemberName", "Birthday", "IsMarried", "Province", "City",
				"Industry", "PhoneNumber", "CreditLevel", "RealName", "UserAccountID" }) {
			info.put(key, m.optString(key));
		}
		return info;
	}

	/** The purse: balance, frozen money, money lent out and what it still brings in. */
	private JSONObject capital(JSONObject m) throws JSONException {
		BigDecimal invest = BigDecimal.ZERO, due = BigDecimal.ZERO, accrual = BigDecimal.ZERO;
		for (JSONObject bid : new ArrayList<JSONObject>(investments)) {
			JSONObject loan = products.get(bid.getString("LoanID"));
			if (bid.getString("MemberId").equals(m.getString("MemberId")) && !repaid(loan)) {
				BigDecimal money = new BigDecimal(bid.getString("InvestMoney"));
				BigDecimal interest = interest(money, loan);
				invest = invest.add(money);
				due = due.add(money).add(interest);
				accrual = accrual.add(interest);
			}
		}
		BigDecimal balance = new BigDecimal(m.getString("Balance"));
		BigDecimal freeze = new BigDecimal(m.getString("Freeze"));
		return new JSONObject().put("Total", balance.add(freeze).add(invest).toPlainString())
				.put("Balance", balance.toPlainString()).put("Freeze", freeze.toPlainString())
				.put("InvestMoney", invest.toPlainString()).put("FootMoney", due.toPlainString())
				.put("Accrual", accrual.toPlainString());
	}

	private boolean repaid(JSONObject loan) throws JSONException {
		int status = Integer.parseInt(loan.getString("Status"));
		return status >= 9 && status <= 11;
	}

	/** Simple interest of the money over the loan's months. */
	private BigDecimal interest(BigDecimal money, JSONObject loan) throws JSONException {
		return money.multiply(new BigDecimal(loan.getString("YieldRate"))).multiply(new BigDecimal(loan.getString("LoanExpect")))
				.divide(new BigDecimal(12), 2, RoundingMode.HALF_UP);
	}

	/** The member's bids: type 0 still due in (principal and interest), 1 received (repaid loans). */
	private JSONObject flow(String id, Map<String, String> p) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject bid : new ArrayList<JSONObject>(investments)) {
			JSONObject loan = products.get(bid.getString("LoanID"));
			if (bid.getString("MemberId").equals(id) && "1".equals(p.get("type")) == repaid(loan)) {
				BigDecimal money = new BigDecimal(bid.getString("InvestMoney"));
				found.add(0, new JSONObject().put("INVID", bid.getString("INVID")).put("Name", loan.getString("Name"))
						.put("InvestMoney", money.toPlainString())
						.put("FootMoney", money.add(interest(money, loan)).toPlainString())
						.put("FootTime", monthsAfter(bid.getString("InvestTime"), Integer.parseInt(loan.getString("LoanExpect")))));
			}
		}
		return ok("请求完成", page(found, p));
	}

	/** Makes the monthly plan of a loan: equal principal each term plus a month's interest on the whole. */
	private void plan(JSONObject loan, int paidTerms) throws JSONException {
		int terms = Integer.parseInt(loan.getString("LoanExpect"));
		BigDecimal money = new BigDecimal(loan.getString("LoanMoney"));
		BigDecimal accrual = interest(money, loan).divide(new BigDecimal(terms), 2, RoundingMode.HALF_UP);
		BigDecimal principal = money.divide(new BigDecimal(terms), 2, RoundingMode.HALF_UP);
		JSONArray stages = new JSONArray();
		for (int t = 1; t <= terms; t++) {
			stages.put(new JSONObject().put("CurrentTerm", String.valueOf(t)).put("ReMoney", principal.add(accrual).toPlainString())
					.put("ReAccrual", accrual.toPlainString()).put("ReAddAccrual", "0.00")
					.put("ReTime", monthsAfter(loan.getString("SubmitTime"), t)).put("Paid", t <= paidTerms));
		}
		loan.put("Stages", stages);
	}

	/** The member's repayment terms: rType 0 still to pay, 1 paid. */
	private JSONObject stages(String id, Map<String, String> p) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject loan : productsOf(null)) {
			JSONArray stages = loan.optJSONArray("Stages");
			for (int i = 0; stages != null && loan.getString("MemberId").equals(id) && i < stages.length(); i++) {
				JSONObject s = stages.getJSONObject(i);
				if (s.getBoolean("Paid") == "1".equals(p.get("rtype"))) {
					JSONObject row = new JSONObject(s.toString()).put("LoanId", loan.getString("LoanID")).put("MemberId", id);
					for (String key : new String[] { "Name", "LoanMoney", "LoanExpect" }) {
						row.put(key, loan.getString(key));
					}
					found.add(row);
				}
			}
		}
		return ok("请求完成", page(found, p));
	}

	private JSONObject repay(JSONObject m, Map<String, String> p) throws JSONException {
		JSONObject loan = products.get(p.get("loanid"));
		JSONArray stages = loan == null || !loan.getString("MemberId").equals(m.getString("MemberId")) ? null : loan.optJSONArray("Stages");
		for (int i = 0; stages != null && i < stages.length(); i++) {
			JSONObject s = stages.getJSONObject(i);
			if (s.getString("CurrentTerm").equals(p.get("term")) && !s.getBoolean("Paid")) {
				BigDecimal due = new BigDecimal(s.getString("ReMoney")).add(new BigDecimal(s.getString("ReAddAccrual")));
				if (!add(m, due.negate())) {
					return fail("余额不足，请先充值或转入");
				}
				s.put("Paid", true).put("ReTime", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
				order(m.getString("MemberId"), "5", due, "1", loan.getString("LoanID"), "第" + p.get("term") + "期还款");
				if (i == stages.length() - 1) {
					loan.put("Status", "9");
				}
				return ok("还款成功", null);
			}
		}
		return fail("没有这一期待还款");
	}

	private JSONObject transfer(boolean in, JSONObject m, Map<String, String> p) throws JSONException {
		BigDecimal money = money(p.get("money"));
		JSONObject c = server.customers.customer(m.optString("platMemberID"));
		if (money == null || c == null) {
			return fail(money == null ? "金额不正确" : "没有关联的商户账户");
		}
		if (in ? !server.customers.addMoney(c, money.negate()) : !add(m, money.negate())) {
			return fail(in ? "商户账户余额不足" : "余额不足");
		}
		if (in) {
			add(m, money);
		} else {
			server.customers.addMoney(c, money);
		}
		order(m.getString("MemberId"), in ? "6" : "7", money, "1", "", in ? "商户账户转入" : "转出到商户账户");
		return ok(in ? "转入成功" : "转出成功", new JSONObject().put("AccountMoney", m.getString("Balance")));
	}

	private JSONObject invest(JSONObject m, Map<String, String> p) throws JSONException {
		JSONObject loan = products.get(p.get("loanid"));
		BigDecimal money = money(p.get("money"));
		if (loan == null || !buyable(loan)) {
			return fail("该项目不能投标");
		}
		if (money == null) {
			return fail("投资金额不正确");
		}
		BigDecimal raised = new BigDecimal(loan.getString("ArLoanMoney")).add(money);
		if (raised.compareTo(new BigDecimal(loan.getString("LoanMoney"))) > 0) {
			return fail("投资金额超过可投金额");
		}
		if (!add(m, money.negate())) {
			return fail("余额不足");
		}
		loan.put("ArLoanMoney", raised.toPlainString());
		if (!buyable(loan)) {
			loan.put("Status", "7");
			plan(loan, 0);
		}
		investments.add(new JSONObject().put("INVID", "I" + String.format("%05d", next++)).put("LoanID", loan.getString("LoanID"))
				.put("MemberId", m.getString("MemberId")).put("InvestMoney", money.toPlainString())
				.put("InvestTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
		order(m.getString("MemberId"), "2", money, "1", loan.getString("LoanID"), "投资" + loan.getString("Name"));
		return ok("投标成功", null);
	}

	private JSONObject requestLoan(JSONObject m, Map<String, String> p) throws JSONException {
		JSONObject scheme = null;
		for (JSONObject s : schemes) {
			scheme = s.getString("SchemeID").equals(p.get("schemeid")) ? s : scheme;
		}
		BigDecimal money = money(p.get("loanmoney"));
		if (scheme == null || money == null) {
			return fail(scheme == null ? "请选择借款方案" : "借款金额不正确");
		}
		if (money.compareTo(new BigDecimal(scheme.getString("FinancelLimit"))) > 0) {
			return fail("借款金额超过方案额度");
		}
		String id = String.format("L%04d", products.size() + 1);
		JSONObject loan = new JSONObject().put("LoanID", id).put("Name", p.get("mattername") + "抵押借款")
				.put("MemberId", m.getString("MemberId")).put("LoanMoney", money.toPlainString()).put("ArLoanMoney", "0")
				.put("YieldRate", scheme.getString("LoanRate")).put("LoanExpect", scheme.getString("PaymentTerm"))
				.put("RepaymentType", scheme.getString("PaymentType")).put("Status", "1").put("IsTop", "0")
				.put("MatterType", "1".equals(p.get("mattertype")) ? "1" : "2")
				.put("SubmitTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		for (String key : new String[] { "Desc", "MatterName", "MatterDes", "MatterImg", "MarketValue", "BuyDate", "Model",
				"Brand", "Mileage", "HAddress", "HSize", "SchemeID" }) {
			if (p.get(key.toLowerCase()) != null) {
				loan.put(key, p.get(key.toLowerCase()));
			}
		}
		products.put(id, loan);
		order(m.getString("MemberId"), "4", money, "0", id, "借款申请");
		return ok("申请成功，等待审核", null);
	}

	private JSONObject bindCard(String action, String id, Map<String, String> p) throws JSONException {
		JSONObject card = "BindBankCard".equals(action) ? new JSONObject() : card(id, p.get("bankcardid"));
		if (card == null && "ModifyBankCard".equals(action)) {
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject c : new ArrayList<JSONObject>(cards)) {
				if (c.getString("MID").equals(id)) {
					mine.add(c);
				}
			}
			card = mine.size() == 1 ? mine.get(0) : null;
		}
		if (card == null) {
			return fail("银行卡不存在");
		}
		if (empty(p.get("bankcardnumber")) || !bankNames.containsKey(p.get("bankcode"))) {
			return fail("银行卡信息不完整");
		}
		for (String key : new String[] { "AccountType", "BankCode", "BankCardNumber", "AccountName", "AccountUserID",
				"BankFenName", "BankSubName", "Province", "City", "MobileNumber" }) {
			card.put(key, text(p.get(key.toLowerCase())));
		}
		card.put("BankName", bankNames.get(p.get("bankcode")));
		if (!card.has("BankCardID")) {
			card.put("MID", id).put("BankCardID", "C" + String.format("%05d", next++))
					.put("EntryTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			cards.add(card);
		}
		return ok("BindBankCard".equals(action) ? "绑定成功" : "修改成功",
				new JSONObject().put("MID", id).put("BankCardID", card.getString("BankCardID")));
	}

	private JSONObject card(String id, String cardId) throws JSONException {
		for (JSONObject card : new ArrayList<JSONObject>(cards)) {
			if (card.getString("MID").equals(id) && card.getString("BankCardID").equals(cardId)) {
				return card;
			}
		}
		return null;
	}

	private JSONObject orderOf(String id, String orderId) throws JSONException {
		for (JSONObject o : new ArrayList<JSONObject>(orders)) {
			if (o.getString("MemberId").equals(id) && o.getString("OrderId").equals(orderId)) {
				return o;
			}
		}
		return null;
	}

	private JSONObject order(String id, String type, BigDecimal money, String status, String loanId, String remark)
			throws JSONException {
		JSONObject o = new JSONObject().put("OrderId", "P" + new SimpleDateFormat("yyMMdd").format(new Date())
				+ String.format("%05d", next++)).put("LoanId", loanId).put("OrderMoney", money.setScale(2).toPlainString())
				.put("ShowXu", "0.00").put("MemberId", id).put("Status", status).put("DealType", 0).put("FinanceStatus", 0)
				.put("OrderType", type).put("OrderTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
				.put("Remark", remark);
		orders.add(o);
		return o;
	}

	private static JSONObject cashOrder(JSONObject o) throws JSONException {
		return new JSONObject().put("MID", o.getString("MemberId")).put("OrderID", o.getString("OrderId"))
				.put("BankCardID", o.getString("BankCardID")).put("Money", o.getString("OrderMoney"))
				.put("Shouxu", o.getString("ShowXu")).put("DateTime", o.getString("OrderTime"));
	}

	/** Adds the amount (negative: takes it) to the member's balance; false, and no change, below 0. */
	private static boolean add(JSONObject m, BigDecimal amount) throws JSONException {
		BigDecimal balance = new BigDecimal(m.getString("Balance")).add(amount);
		if (balance.signum() < 0) {
			return false;
		}
		m.put("Balance", balance.setScale(2, RoundingMode.HALF_UP).toPlainString());
		return true;
	}

	private static JSONObject page(List<JSONObject> rows, Map<String, String> p) throws JSONException {
		int size = Math.max(1, parse(p.get("ps"), 10));
		int index = Math.max(1, parse(p.get("pi"), 1));
		JSONArray list = new JSONArray();
		for (int i = (index - 1) * size; i < rows.size() && i < index * size; i++) {
			list.put(rows.get(i));
		}
		return new JSONObject().put("PageCount", String.valueOf((rows.size() + size - 1) / size)).put("List", list);
	}

	private static String monthsAfter(String time, int months) {
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(time));
			c.add(Calendar.MONTH, months);
			return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
		} catch (java.text.ParseException e) {
			return time;
		}
	}

	private static BigDecimal money(String text) {
		try {
			BigDecimal money = new BigDecimal(text.trim());
			return money.signum() > 0 ? money : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static int parse(String text, int otherwise) {
		try {
			return Integer.parseInt(text);
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	/** True for an absent, empty or "-1" (all) filter, else when it names the value. */
	private static boolean any(String filter, String value) {
		return empty(filter) || "-1".equals(filter) || filter.equals(value);
	}

	private static String first(Map<String, String> p, String... keys) {
		for (String key : keys) {
			if (p.get(key) != null) {
				return p.get(key);
			}
		}
		return null;
	}

	private static String text(String value) {
		return value == null ? "" : value;
	}

	private static boolean empty(String value) {
		return value == null || value.length() == 0;
	}

	private static JSONObject ok(String message, JSONObject data) throws JSONException {
		return new JSONObject().put("flag", "0000").put("errorMessage", message).putOpt("data", data);
	}

	private static JSONObject fail(String message) throws JSONException {
		return new JSONObject().put("flag", "9999").put("errorMessage", message);
	}
}
