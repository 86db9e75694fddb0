package classes;

public class ValidaIP {
	
	public boolean validarIP(String ip, int IPV) {
		boolean result = false;
		String ipContext = "";
		// Any IPV other than 4 or 6 leaves this one empty part, which fails parsing, so false is
		// returned.
		String[] ipSplit = {ipContext};
		switch(IPV) {
			case 4:
				if(!(ip.length() >= 7 && ip.length() <= 15)) {
					return result;
				}
				ipSplit = ip.split("\\.");
				if(!(ipSplit.length == 4)){
					return result;
				}
				break;
			case 6:
				if(!(ip.length() >= 11 && ip.length() <= 23)) {
					return result;
				}
				ipSplit = ip.split("\\.");
				if(!(ipSplit.length == 6)){
					return result;
				} 
				break;
		}
		try {
			for(String number:ipSplit) {
				// A non-numeric part throws NumberFormatException, which is caught, so the result
				// stays false.
				if(!(Integer.parseInt(number) >= 0 && Integer.parseInt(number) <= 255)) {
					return result;	
				}
			}
			result = true;
		}catch(NumberFormatException ex) {
			
		}
		return result;
	}
	
}
