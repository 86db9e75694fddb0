package classes;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Reads a reply of the cashier PC. As the product refresh does, every class in the stream is
 * checked before it is loaded: only the java. and classes. packages pass, and arrays of them or of
 * primitives. A refused name, and every proxy class, throws InvalidClassException.
 */
public class ObjectInputStreamCaixa extends ObjectInputStream {

	public ObjectInputStreamCaixa(InputStream in) throws IOException {
		super(in);
	}

	@Override
	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		String base = desc.getName();
		if (base.startsWith("[")) {
			while (base.startsWith("[")) base = base.substring(1);
			if (base.length() == 1) return super.resolveClass(desc);
			if (base.startsWith("L") && base.endsWith(";"))
				base = base.substring(1, base.length() - 1);
		}
		if (!base.startsWith("java.") && !base.startsWith("classes."))
			throw new InvalidClassException(desc.getName(), "classe não permitida");
		return super.resolveClass(desc);
	}

	@Override
	protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
		throw new InvalidClassException("proxy", "classe não permitida");
	}
}
