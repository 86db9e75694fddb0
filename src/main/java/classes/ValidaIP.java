package classes;

public class ValidaIP {
	
	public boolean validarIP(String ip, int IPV) {
		boolean result = false;
		// Any IPV other than 4 or 6 leaves this one empty part, which fails parsing, so false is
		// returned.
		String[] ipSplit = {""};
		switch(IPV) {
			case 4:
				if(!(ip.length() >= 7 && ip.length() <= 15)) {
					return result;
				}
				// -1 keeps a trailing empty part, so "1.2.3.4." has five parts
				ipSplit = ip.split("\\.", -1);
				if(!(ipSplit.length == 4)){
					return result;
				}
				break;
			case 6:
				// Up to eight groups of hex digits split by colons; one "::" stands for the groups
				// of zeros left out, and is read here as a single zero group.
				String[] metades = ip.split("::", -1);
				if(!(ip.length() >= 2 && ip.length() <= 39) || metades.length > 2) {
					return result;
				}
				ipSplit = (metades.length == 1 ? ip : (metades[0].isEmpty() ? "" : metades[0] + ":") + "0"
						+ (metades[1].isEmpty() ? "" : ":" + metades[1])).split(":", -1);
				if(!(metades.length == 1 ? ipSplit.length == 8 : ipSplit.length <= 8)){
					return result;
				} 
				break;
		}
		int base = IPV == 6 ? 16 : 10;
		int maximo = IPV == 6 ? 0xFFFF : 255;
		try {
			for(String number:ipSplit) {
				// A non-numeric part throws NumberFormatException, which is caught, so the result
				// stays false.
				if(!(Integer.parseInt(number, base) >= 0 && Integer.parseInt(number, base) <= maximo)) {
					return result;	
				}
			}
			result = true;
		}catch(NumberFormatException ex) {
			
		}
		return result;
	}
	
}
