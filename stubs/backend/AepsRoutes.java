// Stand-in for the app's member-services backend (AEPS approval, transactions and reports) and the outside AEPS
// bank-list API (GetBankDetails), used under test.
import java.util.*;
import java.util.regex.*;

class AepsRoutes extends Backend {
    static final String[] REQUIRED = {"MemberName", "MemberCode", "MobileNo", "Email", "PinCode", "CityId", "StateId",
            "Address", "AadharNo", "PANNo", "CompanyName"};

    static void register(Map<String, Route> r) {
        r.put("getbankdetails", p -> json(obj("status", "success", "details", obj("data", table("aeps_banks")))));
        r.put("get_as_details", p -> {
            Map<String, String> m = find("members", "MemberId", p.get("MemberId"));
            if (m == null) return tableJson(List.of());
            Map<String, Object> o = MemberRoutes.profile(m);
            o.put("statename", o.get("StateName"));
            return json(obj("Table", List.of(o)));
        });
        // ISAEPSApprove: 0 not asked, 2 asked (waiting for the office), 1 approved.
        r.put("save_as_req", p -> {
            Map<String, String> m = find("members", "MemberId", p.get("MemberId"));
            boolean missing = false;
            for (String k : REQUIRED) missing |= m != null && m.get(k).isEmpty();
            String msg = m == null ? "Member Not Found" : missing ? "All Details Required"
                    : "1".equals(m.get("ISAEPSApprove")) ? "AEPS Already Approved"
                    : "2".equals(m.get("ISAEPSApprove")) ? "AEPS Request Already Submitted" : null;
            if (msg == null) m.put("ISAEPSApprove", "2");
            return json(List.of(obj("MessageType", msg == null ? 1 : 0, "Message", msg == null ? "AEPS Request Submitted Successfully" : msg)));
        });
        // Balance enquiry (BE) and cash withdrawal (CW), a JSON body; the customer's balance is held per Aadhaar number and
        // bank IIN; a withdrawal moves the amount to the member's service wallet.
        r.put("save_as_enq1", p -> {
            Map<String, String> b = parse(p.get("_body")), a = null;
            Map<String, String> m = find("members", "MemberId", b.get("MemberId"));
            for (Map<String, String> x : table("aadhaar_accounts"))
                if (x.get("Aadhaar").equals(b.get("aadhaarNumber")) && x.get("iinno").equals(b.get("nationalBankIdentificationNumber"))) a = x;
            String type = b.get("transactionType");
            boolean cw = "CW".equals(type);
            double amt = cw ? num(b.get("transactionAmount")) : 0, bal = a == null ? 0 : num(a.get("Balance"));
            String msg = m == null || !m.get("MemberCode").equals(b.get("merchantUserName")) || !m.get("MobileNo").equals(b.get("merchantPin"))
                    ? "Invalid Merchant" : !cw && !"BE".equals(type) ? "Invalid Transaction Type"
                    : !"0".equals(b.get("errCode")) ? "Fingerprint Capture Failed"
                    : find("aeps_txns", "merchantTxnId", b.get("merchantTransactionId")) != null ? "Duplicate Transaction"
                    : a == null ? "No Account Linked With This Aadhaar Number In The Selected Bank"
                    : cw && !(amt > 0) ? "Invalid Amount" : amt > bal ? "Insufficient Balance" : null;
            if (msg != null) return json(obj("Table1", List.of(obj("MessageType", "0", "Code", "400", "Message", msg))));
            if (cw) {
                a.put("Balance", money(bal -= amt));
                m.put("ServiceWallet", money(num(m.get("ServiceWallet")) + amt));
            }
            List<Map<String, String>> txns = table("aeps_txns");
            int n = txns.size() + 1;
            Map<String, String> d = obj("bankRRN", String.valueOf(410000000000L + n), "merchantTxnId", b.get("merchantTransactionId"),
                    "fpTransactionId", "FP" + (500000 + n), "transactionAmount", money(amt), "balanceAmount", money(bal),
                    "transactionStatus", "Success");
            Map<String, String> t = new LinkedHashMap<>(d);
            t.putAll(obj("TransactionId", "AE" + (100000 + n), "MemberId", m.get("MemberId"), "Type", type, "Aadhaar",
                    a.get("Aadhaar"), "iinno", a.get("iinno"), "Reported", "0"));
            txns.add(t);
            Map<String, Object> o = obj("MessageType", "1", "Code", "200", "Message", "Transaction Successful",
                    "TransactionId", t.get("TransactionId"), "banktrid", d.get("bankRRN"), "transactionAmount", d.get("transactionAmount"),
                    "balanceAmount", d.get("balanceAmount"), "transactionStatus", "Success", "details", obj("data", d));
            return json(obj("Table1", List.of(o)));
        });
        r.put("aepsgeneratereport", p -> {
            Map<String, String> t = find("aeps_txns", "merchantTxnId", p.get("MerchantTxnID"));
            String[] a = t == null ? new String[]{"404", "Transaction Not Found"}
                    : "1".equals(t.get("Reported")) ? new String[]{"409", "Report Already Submitted"}
                    : new String[]{"200", "Report Submitted Successfully"};
            if (a[0].equals("200")) {
                t.put("Reported", "1");
                Map<String, String> rep = new LinkedHashMap<>(p);
                rep.remove("_body");
                table("aeps_reports").add(rep);
            }
            return json(List.of(obj("statuscode", a[0], "Message", a[1])));
        });
    }

    // A flat JSON object (the app's request bodies) -> its values as text.
    static Map<String, String> parse(String s) {
        Map<String, String> m = new HashMap<>();
        Matcher x = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]*))").matcher(s);
        while (x.find()) m.put(x.group(1), x.group(2) != null ? x.group(2).replaceAll("\\\\(.)", "$1") : x.group(3));
        return m;
    }
}
