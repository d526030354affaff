/*
 * Turns a parsed element into its executable handler, building it at most once and caching it on
 * the element. When no handler is cached and the tag is known, the keyword is tested against each
 * keyword class's descriptor in a fixed order and the first match builds the handler; a keyword
 * that matches none must be a registered custom keyword, or parsing fails. The new handler is
 * stored on the element and, when the parent already has a container handler, the element is added
 * to it as a child, so a parent must be resolved before its children for that link to form.
 */
package ZenteVan;

import java.util.Enumeration;

public class CommandFactory {
	/**
	 * Throws ElementException for an unknown tag or for a keyword that no descriptor matches and
	 * that is not registered as a custom keyword.
	 */
	public static Executable createCommand(ElementDef element) throws ElementException {
		Object handler = null;
		String keyword = element.getKeyword();
		// A cached handler is returned at once, so the child registration further down happens
		// only the first time an element is resolved.
		if (element.handler != null) {
			return element.handler;
		} else if (ElementDescriptor.isKnownTag(element.getTagName())) {
			// Order matters here: the first descriptor that accepts the keyword wins, so a keyword
			// accepted by two descriptors is always built by the earlier one in this chain.
			if (SetKeyword.descriptor.matches(keyword)) {
				handler = new SetKeyword(element);
			} else {
				Object created;
				if (CallKeyword.descriptor.matches(keyword)) {
					created = new CallKeyword(element);
					handler = created;
				} else if (PushKeyword.descriptor.matches(keyword)) {
					created = new PushKeyword(element);
					handler = created;
				} else if (UnsetKeyword.descriptor.matches(keyword)) {
					created = new UnsetKeyword(element);
					handler = created;
				} else if (CheckKeyword.descriptor.matches(keyword)) {
					created = new CheckKeyword(element);
					handler = created;
				} else if (NotEqualsKeyword.descriptor.matches(keyword)) {
					created = new NotEqualsKeyword(element);
					handler = created;
				} else if (ExistsKeyword.descriptor.matches(keyword)) {
					created = new ExistsKeyword(element);
					handler = created;
				} else if (NotNullKeyword.descriptor.matches(keyword)) {
					created = new NotNullKeyword(element);
					handler = created;
				} else if (NullKeyword.descriptor.matches(keyword)) {
					created = new NullKeyword(element);
					handler = created;
				} else if (MatchKeyword.descriptor.matches(keyword)) {
					created = new MatchKeyword(element);
					handler = created;
				} else if (SelectKeyword.descriptor.matches(keyword)) {
					created = new SelectKeyword(element);
					handler = created;
				} else if (CaseKeyword.descriptor.matches(keyword)) {
					created = new CaseKeyword(element);
					handler = created;
				} else if (DefaultKeyword.descriptor.matches(keyword)) {
					created = new DefaultKeyword(element);
					handler = created;
				} else if (EnumKeyword.descriptor.matches(keyword)) {
					created = new EnumKeyword(element);
					handler = created;
				} else if (FeedCache.CACHE_TYPE.matches(keyword)) {
					created = new FeedCache(element);
					handler = created;
				} else if (FirstKeyword.descriptor.matches(keyword)) {
					created = new FirstKeyword(element);
					handler = created;
				} else if (LastKeyword.descriptor.matches(keyword)) {
					created = new LastKeyword(element);
					handler = created;
				} else if (TryKeyword.descriptor.matches(keyword)) {
					created = new TryKeyword(element);
					handler = created;
				} else if (ErrorElement.errorNames.matches(keyword)) {
					created = new ErrorElement(element);
					handler = created;
				} else if (EqualsCondition.descriptor.matches(keyword)) {
					created = new EqualsCondition(element);
					handler = created;
				} else if (FinallyKeyword.descriptor.matches(keyword)) {
					created = new FinallyKeyword(element);
					handler = created;
				} else if (ElseKeyword.descriptor.matches(keyword)) {
					created = new ElseKeyword(element);
					handler = created;
				} else if (IncludeKeyword.descriptor.matches(keyword)) {
					created = new IncludeKeyword(element);
					handler = created;
				} else if (MapKeyword.descriptor.matches(keyword)) {
					created = new MapKeyword(element);
					handler = created;
				} else if (ThrowStatement.descriptor.matches(keyword)) {
					created = new ThrowStatement(element);
					handler = created;
				} else if (ScriptKeyword.descriptor.matches(keyword)) {
					created = new ScriptKeyword(element);
					handler = created;
				} else if (InfoKeyword.descriptor.matches(keyword)) {
					created = new InfoKeyword(element);
					handler = created;
				} else if (RenderKeyword.descriptor.matches(keyword)) {
					created = new RenderKeyword(element);
					handler = created;
				} else if (ErrorElement.errorNames.matches(keyword)) {
					created = new ErrorElement(element);
					handler = created;
				} else if (BreakElement.BREAK_INFO.matches(keyword)) {
					created = new BreakElement(element);
					handler = created;
				} else if (CompareKeyword.descriptor.matches(keyword)) {
					// The choice between the compare and check handlers depends on the attributes:
					// a name that starts with "op" in any letter case, such as "operator" or "OP",
					// counts, and the scan stops at the first one found.
					Enumeration attributes = element.attributes.elements();
					boolean hasOperator = false;

					while(attributes.hasMoreElements()) {
						XmlAttribute attribute = (XmlAttribute)attributes.nextElement();
						if (attribute.getName().toLowerCase().startsWith("op")) {
							hasOperator = true;
							break;
						}
					}

					// an operator attribute switches to the check handler in operator mode
					if (hasOperator) {
						CheckKeyword check = new CheckKeyword(element);
						check.setOperatorMode(true);
						handler = check;
					} else {
						handler = new CompareKeyword(element);
					}
				} else if (ImportKeyword.descriptor.matches(keyword)) {
					created = new ImportKeyword(element);
					handler = created;
				} else if (ContinueTag.names.matches(keyword)) {
					created = new ContinueTag(element);
					handler = created;
				} else if (ValidateKeyword.descriptor.matches(keyword)) {
					created = new ValidateKeyword(element);
					handler = created;
				} else if (NotFirstKeyword.descriptor.matches(keyword)) {
					created = new NotFirstKeyword(element);
					handler = created;
				} else if (NotLastKeyword.descriptor.matches(keyword)) {
					created = new NotLastKeyword(element);
					handler = created;
				} else if (LoopKeyword.descriptor.matches(keyword)) {
					created = new LoopKeyword(element);
					handler = created;
				} else {
					// Falls back to the custom keyword registry, looked up with the keyword
					// exactly as given.
					if (!KeywordRegistry.getCustomKeywords().containsKey(keyword)) {
						throw new ElementException("rsb:parse", "Could not recognize the keyword '" + keyword + "'. Please verify the keyword name.", element);
					}

					handler = new KeywordRule(element);
				}
			}

			// The handler is cached before the parent link is made, so a later call for the same
			// element returns it without repeating that link.
			element.handler = (Executable)handler;
			// Only a parent whose handler is a ContainerKeyword receives the element; with no
			// parent, or any other handler type, no link is made.
			if (element.getParent() != null && element.getParent().handler instanceof ContainerKeyword) {
				((ContainerKeyword)element.getParent().handler).addChild(element);
			}

			return (Executable)handler;
		} else {
			// An unknown tag is rejected with the same parse error code as an unknown keyword.
			throw new ElementException("rsb:parse", "Could not recognize the keyword '" + element.getTagName() + "'. Please verify the keyword name.", element);
		}
	}
}
