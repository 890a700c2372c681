/*
 * Holds one main value plus a list of attachment strings that all come from the same source. The
 * factory applies one mapper for the main value and then each attachment mapper in list order.
 * CreateConstructor describes how to build an instance from parsed data: it pairs the class's
 * public constructor with a "main" parameter of the given class and an "attach" list of String,
 * matching the FieldName annotations.
 */
package nts.arc.testing.data.objectcsv.file.format;

import java.beans.ConstructorProperties;
import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.Value;
import lombok.val;
import nts.arc.annotate.FieldName;
import nts.arc.testing.data.objectcsv.convert.toobject.CreateObjectConstructor;
import nts.arc.testing.data.objectcsv.convert.toobject.ObjectConstructor;
import nts.arc.testing.data.objectcsv.convert.toobject.ParamDefine;

/**
 * 複数行のデータを1つに集合したフォーマット
 * 例：日別情報などのデータが1日1行の形式
 *  main:0001-11-01
 *  attach:登校、欠席、登校。。。。
 *
 * @param <T> 主となるデータの型
 */
@Value
public class CompositeFormat<T> {
	/** 主となるデータ */
	@FieldName("main")
	private final T main;
	/** 付属データ */
	@FieldName("attach")
	private final List<String> attachments;

	/**
	 * An empty mapper list gives an empty attachment list, and the main mapper always runs once.
	 */
	public static <S, M> CompositeFormat<M> of(S source, Function<S, M> mainMapper, List<Function<S, String>> attachmentMappers) {
		val main = mainMapper.apply(source);
		val attachments = attachmentMappers
				.stream().map(am -> am.apply(source))
				.collect(Collectors.toList());
		return new CompositeFormat<M>(main, attachments);
	}

	public T main() {
		return this.main;
	}

	/**
	 * The index is zero-based in the order of the mappers given to of, and an out-of-range index
	 * fails as List.get does.
	 */
	public String attachment(int index) {
		return this.attachments.get(index);
	}

	@RequiredArgsConstructor
	@Value
	public static class CreateConstructor<T> implements CreateObjectConstructor<CompositeFormat<T>>{
		private final Class<T> mainClass;

		@Override
		public ObjectConstructor<CompositeFormat<T>> create() {
			@SuppressWarnings("unchecked")
			val ctor = (Constructor<CompositeFormat<T>>)CompositeFormat.class.getConstructors()[0];
			// This order must match the constructor's parameter order, main first and attachments
			// second.
			List<ParamDefine> paramDefines = Arrays.asList(
					ParamDefine.defineNormal(this.mainClass, "main"),
					ParamDefine.defineList(String.class, "attach"));
			return new ObjectConstructor<>(ctor, paramDefines);
		}
	}
}
