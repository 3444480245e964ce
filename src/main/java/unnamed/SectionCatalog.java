package unnamed;

public class SectionCatalog {
    /**
     * The drawer's sections. Position 0 is the news (its title is home_view_news_title); the
     * title of any other section is the category whose movies it lists.
     */
    public static Section[] getAll() {
        return new Section[]{new Section("Novedades"), new Section("Películas"), new Section("Series"),
                new Section("Documentales"), new Section("Infantiles")};
    }
}
