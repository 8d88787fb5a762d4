/*
 * Parses a command line against registered switches (plain, single-valued, list-valued) and prints
 * usage text. Switches live in one map keyed by name; "h" is always registered by the constructor.
 * parse walks the arguments once, sets each switch's present flag and values, and collects other
 * tokens as positional values; unless help was requested it then calls checkSwitch, which enforces
 * mandatory switches and exclusive groups. Choice groups only keep names already registered, so
 * switches must be added before addMandatoryChoice or addOptionalChoice. No state is reset, so a
 * second parse call keeps the flags and values of the first.
 */
package com.lanvebex.mk.util;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MkCmdLineAnalyser {
	/**
	 * Keyed by switch name; a later add with the same name replaces the earlier switch.
	 */
	protected Map<String, SimpleSwitch> switchs = new HashMap<String, SimpleSwitch>();
	/**
	 * Maps each member name to its group list, shared by all members of that group; a name in two
	 * groups points to the later one. Used only for printing.
	 */
	protected Map<String, ArrayList<String>> mandatoryChoices = new HashMap<String, ArrayList<String>>();
	/**
	 * Every group, in order of creation, checked by checkSwitch; a group whose names were all
	 * unregistered is still added, as an empty list.
	 */
	protected List<ArrayList<String>> allMandatoryChoices = new ArrayList<ArrayList<String>>();
	protected Map<String, ArrayList<String>> optionnalChoices = new HashMap<String, ArrayList<String>>();
	protected List<ArrayList<String>> alloptionnalChoices = new ArrayList<ArrayList<String>>();
	/**
	 * Arguments that do not start with "-", in command-line order.
	 */
	protected List<String> values = new ArrayList<String>();
	protected String commandDescription;

	protected boolean isHelpRequested = false;
	protected String errorReason = null;

	protected String exeName = "";

	public void setExeName(String exeName) {
		this.exeName = exeName;
	}

	public String getErrorReason() {
		return errorReason;
	}

	public boolean helpRequested() {
		return isHelpRequested;
	}

	public MkCmdLineAnalyser(String commandDescription) {
		this.commandDescription = commandDescription;
		addSimpleSwitch("h", "display this help");
	}

	public final void addSimpleSwitch(String name, String description) {
		switchs.put(name, new SimpleSwitch(name, description));
	}

	public final void addValuedSwitch(String name, String description, String argName) {
		switchs.put(name, new ValuedSwitch(name, description, argName));
	}

	public final void addListValuedSwitch(String name, String description, String argName) {
		switchs.put(name, new ListValuedSwitch(name, description, argName));
	}

	public void setMandatory(String name) {
		if (switchs.containsKey(name))
			switchs.get(name).setMandatory(true);
	}

	// setup mutual exclusive option which are mandatory
	public void addMandatoryChoice(String... names) {
		// Only names already in switchs enter the group; unknown names are dropped silently.
		ArrayList<String> list = new ArrayList<String>();

		for (String name : names) {
			if (switchs.containsKey(name)) {
				list.add(name);
				mandatoryChoices.put(name, list);
			}
		}
		allMandatoryChoices.add(list);
	}

	// setup mutual exclusive option which are optional
	public void addOptionalChoice(String... names) {
		ArrayList<String> list = new ArrayList<String>();

		for (String name : names) {
			if (switchs.containsKey(name)) {
				list.add(name);
				optionnalChoices.put(name, list);
			}
		}
		alloptionnalChoices.add(list);
	}

	public boolean hasSwitch(String name) {
		return switchs.containsKey(name) && switchs.get(name).isPresent();
	}

	public String getValuedSwitch(String name) {
		if (!hasSwitch(name)) {
			return null;
		}
		SimpleSwitch sw = switchs.get(name);
		if (sw instanceof ValuedSwitch) {
			return ((ValuedSwitch) sw).getValue();
		}
		return null;
	}

	public List<String> getListValuedSwitch(String name) {
		if (!hasSwitch(name)) {
			return null;
		}
		SimpleSwitch sw = switchs.get(name);
		if (sw instanceof ListValuedSwitch) {
			return ((ListValuedSwitch) sw).getValues();
		}
		return null;
	}

	public List<String> getValues() {
		return values;
	}

	public void printUsage(PrintStream stream) {
		stream.println(commandDescription);
		stream.println("");
		printCmdlineSpec(stream);
		for (SimpleSwitch sw : switchs.values()) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(sw.getDocumentation());
			// Pads the documentation with spaces until it is at least 26 characters, e.g. "-h"
			// gets 24 spaces, so descriptions line up in one column.
			while (buffer.length() <= 25) {
				buffer.append(' ');
			}
			buffer.append(sw.getDescription());
			stream.println(buffer);
		}
	}

	public boolean parse(String[] args) {
		for (int i = 0; i < args.length; i++) {
			// Any token starting with "-" is read as a switch, so neither values nor positional
			// arguments can begin with "-".
			if (args[i].startsWith("-")) {
				String name = args[i].substring(1);
				if (!switchs.containsKey(name)) {
					errorReason = "unknown option -" + name;
					return false;
				}
				SimpleSwitch sw = switchs.get(name);
				if (sw instanceof ValuedSwitch) {
					ValuedSwitch vs = (ValuedSwitch) sw;
					// The next token becomes the value only if it exists and is not a switch;
					// otherwise the value stays null and checkSwitch reports it missing.
					if (i < args.length - 1 && !args[i + 1].startsWith("-"))
						vs.setValue(args[++i]);
				} else if (sw instanceof ListValuedSwitch) {
					ListValuedSwitch lvs = (ListValuedSwitch) sw;
					// Consumes every following token up to the next switch. For "-f a b -x", i
					// ends at 3 on "-x", is stepped back to 2, and the loop's i++ returns to 3. At
					// the end of args i equals args.length and is left as is, so the loop exits.
					i++;
					while (i < args.length && !args[i].startsWith("-"))
						lvs.addValue(args[i++]);
					if (i < args.length)
						i--;
				}
				sw.setPresent(true);
			} else
				values.add(args[i]);
		}
		// Help short-circuits validation, so "-h" succeeds even if mandatory switches are absent.
		if (hasSwitch("h")) {
			isHelpRequested = true;
			return true;
		} else
			return checkSwitch();
	}

	protected boolean checkSwitch() {
		// Map iteration order is unspecified, so when several switches fail, which error is
		// reported is not fixed.
		for (SimpleSwitch sw : switchs.values()) {
			if (!sw.isPresent()) {
				if (sw.isMandatory()) {
					errorReason = "-" + sw.name + " is mandatory";
					return false;
				}
			} else {
				if (sw instanceof ValuedSwitch) {
					ValuedSwitch vs = (ValuedSwitch) sw;
					if (vs.getValue() == null) {
						errorReason = "missing argument for -" + vs.name;
						return false;
					}
				}
				if (sw instanceof ListValuedSwitch) {
					ListValuedSwitch lvs = (ListValuedSwitch) sw;
					// A list switch's values stay null until its first addValue, so null means the
					// switch was given with no following arguments.
					if (lvs.getValues() == null) {
						errorReason = "missing argument for -" + lvs.name;
						return false;
					}
				}
			}
		}

		// CHECK MANDATORY CHOICES
		for (ArrayList<String> choices : allMandatoryChoices) {
			boolean found = false;
			String previous = "";
			StringBuffer buffer = new StringBuffer();
			for (String name : choices) {
				buffer.append(" -").append(name);
				if (switchs.get(name).isPresent()) {
					if (found) {
						errorReason = "option -" + previous + " and option -" + name + " are exclusive";
						return false;
					}
					found = true;
					previous = name;
				}
			}

			if (!found) {
				errorReason = "you must specify one of those options:" + buffer;
				return false;
			}
		}

		// CHECK OPTIONAL CHOICES
		for (ArrayList<String> choices : alloptionnalChoices) {
			boolean found = false;
			String previous = "";
			for (String name : choices) {
				if (switchs.get(name).isPresent()) {
					if (found) {
						errorReason = "option -" + previous + " and option -" + name + " are exclusive";
						return false;
					}
					found = true;
					previous = name;
				}
			}

		}

		return true;
	}

	protected void printCmdlineSpec(PrintStream stream) {
		StringBuilder builder = new StringBuilder();

		ArrayList<String> ommited = new ArrayList<String>();

		// Counts the line breaks inserted so far. A break follows the entry that takes the length
		// past the next multiple of 90, e.g. at 95 chars 95/90=1 > 0 breaks once, the next at 180.
		// Choice groups never trigger a break.
		int nbFieldLined = 0;

		// Grouped switches are printed once as a whole group when the first member is met, then
		// all members are skipped through ommited.
		for (SimpleSwitch sw : switchs.values()) {
			if (ommited.contains(sw.getName()))
				continue;

			if (mandatoryChoices.containsKey(sw.getName())) {
				builder.append('(');
				getChoiceLine(mandatoryChoices.get(sw.getName()), builder);
				builder.append(") ");
				ommited.addAll(mandatoryChoices.get(sw.getName()));
			} else if (optionnalChoices.containsKey(sw.getName())) {
				builder.append('[');
				getChoiceLine(optionnalChoices.get(sw.getName()), builder);
				builder.append("] ");
				ommited.addAll(optionnalChoices.get(sw.getName()));
			} else {
				if (sw.isMandatory())
					builder.append(sw.getDocumentation());
				else
					builder.append('[').append(sw.getDocumentation()).append("]");

				if (builder.length() / 90 > nbFieldLined) {
					nbFieldLined++;
					builder.append('\n');
				} else
					builder.append(' ');
			}
			ommited.add(sw.getName());
		}
		stream.print("Usage: " + exeName + " ");
		stream.println(builder.toString());
	}

	/**
	 * Joins the members' documentation with " | ", e.g. "-a | -b file"; list.get(0) requires a
	 * non-empty group, which holds since only groups that registered a name reach here.
	 */
	private void getChoiceLine(List<String> list, StringBuilder builder) {
		builder.append(switchs.get(list.get(0)).getDocumentation());

		for (int i = 1; i < list.size(); i++) {
			builder.append(" | ").append(switchs.get(list.get(i)).getDocumentation());
		}

	}

	/**
	 * Base switch: present is set only by parse, mandatory only by setMandatory or the
	 * three-argument constructor.
	 */
	class SimpleSwitch {
		protected String name;
		protected String description;
		protected boolean present;
		protected boolean mandatory = false;

		public SimpleSwitch(String name, String description) {
			this.name = name;
			this.description = description;
			present = false;
		}

		public boolean isMandatory() {
			return mandatory;
		}
		
		public void setMandatory(boolean required) {
			mandatory = required;
		}

		public SimpleSwitch(String name, String description, boolean mandatory) {
			this.name = name;
			this.description = description;
			present = false;
			this.mandatory = mandatory;
		}

		public boolean isPresent() {
			return present;
		}

		public void setPresent(boolean present) {
			this.present = present;
		}

		public String getName() {
			return name;
		}

		public String getDescription() {
			return description;
		}

		public String getDocumentation() {
			return "-" + name;
		}
	}

	/**
	 * Holds a single argument; value stays null until parse finds a following non-switch token.
	 */
	class ValuedSwitch extends SimpleSwitch {
		protected String value = null;
		protected String argName;

		public ValuedSwitch(String name, String description, String argName) {
			super(name, description);
			this.argName = argName;
		}

		public String getArgName() {
			return argName;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		@Override
		public String getDocumentation() {
			return super.getDocumentation() + ' ' + argName;
		}
	}

	class ListValuedSwitch extends SimpleSwitch {
		protected List<String> values = null;
		protected String argName;

		public ListValuedSwitch(String name, String description, String argName) {
			super(name, description);
			this.argName = argName;
		}

		public String getArgName() {
			return argName;
		}

		public List<String> getValues() {
			return values;
		}

		public void addValue(String value) {
			if (values == null)
				values = new ArrayList<String>();
			values.add(value);
		}

		@Override
		public String getDocumentation() {
			// Usage form such as "-f file1 file2 ..." from argName "file".
			return super.getDocumentation() + ' ' + argName + "1 " + argName + "2 ...";
		}
	}

}
